/*
 * Declares the server calls, each a form-encoded POST to "." so it resolves to the base URL
 * itself. Three send one Request field, while register sends named fields and expects a single
 * LoginResponse.
 */
package com.ralvavia.util.network

import com.ralvavia.pojo.CompanyDetailPojo
import com.ralvavia.pojo.LoginResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RequestInterface {

    /**
     * Gives back the raw body, leaving parsing to the caller.
     */
    @FormUrlEncoded
    @POST(".")
    fun performServerRequest(@Field("Request") params: String?): Observable<ResponseBody>

    @FormUrlEncoded
    @POST(".")
    fun serverLogin(@Field("Request") params: String?): Observable<List<LoginResponse>>

    @FormUrlEncoded
    @POST(".")
    fun register(
        @Field("Method") method: String,
        @Field("First_name") firstName: String,
        @Field("Surname") surname: String,
        @Field("Email") email: String,
        @Field("Mobile") mobile: String,
        @Field("Password") password: String
    ): Observable<LoginResponse>

    @FormUrlEncoded
    @POST(".")
    fun getLogo(@Field("Request") params: String?): Observable<List<CompanyDetailPojo>>

}
