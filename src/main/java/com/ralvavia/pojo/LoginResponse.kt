/*
 * Gson maps a login reply into this class: each @SerializedName key binds one JSON field, and
 * @Expose matters only when Gson is built to exclude fields that lack it.
 */
package com.ralvavia.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String defaulting to null, so absent JSON keys stay null, and numbers
 * such as Balance arrive unparsed; the reply key "Error Description" contains a space and lands in
 * errorDescription.
 */
data class LoginResponse(
        @SerializedName("Status")
        @Expose
        var Status: String? = null,

        @SerializedName("MemberID")
        @Expose
        var MemberID: String? = null,

        @SerializedName("Name")
        @Expose
        var Name: String? = null,

        @SerializedName("FirstName")
        @Expose
        var FirstName: String? = null,

        @SerializedName("LastName")
        @Expose
        var LastName: String? = null,

        @SerializedName("Email")
        @Expose
        var Email: String? = null,

        @SerializedName("Mobile")
        @Expose
        var Mobile: String? = null,

        @SerializedName("Balance")
        @Expose
        var Balance: String? = null,

        @SerializedName("Address")
        @Expose
        var Address: String? = null,

        @SerializedName("Picture")
        @Expose
        var Picture: String? = null,
        @SerializedName("DateOfBirth")
        @Expose
        var DateOfBirth: String? = null

        ,
        @SerializedName("PackageID")
        @Expose
        var PackageID: String? = null
        ,
        @SerializedName("MemberTypeID")
        @Expose
        var MemberTypeID: String? = null
        ,
        @SerializedName("Error Description")
        @Expose
        var errorDescription: String? = null


)
