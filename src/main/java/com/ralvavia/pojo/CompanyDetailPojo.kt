package com.ralvavia.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the company logo reply. Every property is nullable with a default, so a key
 * missing from the JSON leaves it null.
 */
data class CompanyDetailPojo(
        @SerializedName("Status")
        @Expose
        var status: String? = null,

        @SerializedName("CompanyLogo")
        @Expose
        var companyLogo: String? = null,

        @SerializedName("Error Description")
        @Expose
        var errorDescription: String? = null
)
