/*
 * Builds one shared Retrofit instance on first use and hands the same one back on later calls.
 * Replies arrive as RxJava 2 Observables and are parsed by a lenient Gson. Requests go through an
 * OkHttp client with five-minute connect, read and write timeouts and request-line logging.
 */
package com.ralvavia.util.network

import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {


    private var retrofit: Retrofit? = null
    fun getClient(): Retrofit {
        val gson = GsonBuilder().setLenient().create()
        // The base URL is read only when the instance is first built, so later edits to
        // ApiEndPoint.ENDPOINT_SERVER_BASE do not reach an existing client.
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(ApiEndPoint.ENDPOINT_SERVER_BASE)
                .client(okClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
        return retrofit!!
    }

    private fun okClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // Request bodies carry credentials, so only request lines are logged
        interceptor.level = HttpLoggingInterceptor.Level.BASIC
        return OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(interceptor).build()
    }
}
