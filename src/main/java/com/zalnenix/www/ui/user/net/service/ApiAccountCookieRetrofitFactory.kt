/*
 * Builds one Retrofit instance when the object is first used. It sends JSON to the account host
 * and returns RxJava 3 Observables. create hands out service proxies from that instance. The
 * OkHttp client runs the logging interceptor first, then the header interceptor. The header
 * interceptor reads LoginService.cookie on every request, so a cookie set after startup is still
 * sent. Connect and read timeouts are 30 seconds.
 */
package com.zalnenix.www.ui.user.net.service

import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.logic.account.LoginService

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiAccountCookieRetrofitFactory {

    /**
     * Adds JSON content headers to every request, and a cookie header only when
     * LoginService.cookie is non-null.
     */
    private val interceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            if (LoginService.cookie == null) {
                return chain.proceed(
                    chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("charset", "utf-8")
                        .build()
                )
            } else {
                return chain.proceed(
                    chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("charset", "utf-8")
                        .addHeader("cookie",LoginService.cookie!!)
                        .build()
                )
            }
        }
    }

    /**
     * Object properties initialize top to bottom, and initClient reads interceptor, so interceptor
     * must stay declared above this property. The appended "/" is needed because Retrofit rejects
     * a base URL whose path does not end in a slash.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(UrlGlobal.getApiAccountHostCookie() + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(initClient())
        .build()

    private fun initClient(): OkHttpClient? {
        val logging = initLogInterceptor() ?: return null
        // Logging is added first, so it logs requests as the caller built them, without the
        // headers that interceptor adds.
        return OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(interceptor)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }

    private fun initLogInterceptor(): Interceptor? {
        val loggingInterceptor = HttpLoggingInterceptor()
        // request bodies carry passwords and the cookie header the session, so neither is logged
        loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
        loggingInterceptor.redactHeader("cookie")
        return loggingInterceptor
    }
}
