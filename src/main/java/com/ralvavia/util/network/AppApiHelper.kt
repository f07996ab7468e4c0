/*
 * Wraps the shared Retrofit service for login and company logo requests, passing each caller's
 * Request string through unchanged and returning the server's list Observable.
 */
package com.ralvavia.util.network

import com.ralvavia.pojo.CompanyDetailPojo
import com.ralvavia.pojo.LoginResponse
import io.reactivex.Observable

class AppApiHelper {

    val requestInterface: RequestInterface =
        ApiClient.getClient().create(RequestInterface::class.java)

    fun performServerLogin(params: String?): Observable<List<LoginResponse>> {
        return requestInterface.serverLogin(params)
    }

    fun getCompanyLogo(params: String?): Observable<List<CompanyDetailPojo>> {
        return requestInterface.getLogo(params)
    }
}
