/*
 * Builds one Retrofit instance, on first use, for the host from UrlGlobal.getPayHost().
 * ApiPayRepository takes ApiPay proxies from it for the list, order and PayPal check calls.
 * Requests pass through logging, then a header interceptor that adds JSON headers and, when
 * LoginService.cookie is set, the cookie. Gson parses the responses, which arrive as RxJava 3
 * Observables. Connect and read timeouts are 30 seconds.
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

object ApiPayRetrofitFactory {

    /**
     * Copies the caller's request and appends headers. addHeader keeps any header of the same name
     * already present instead of replacing it, so a duplicate can result.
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
     * The "/" suffix is required because Retrofit rejects base URLs whose path lacks a trailing
     * slash.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(UrlGlobal.getPayHost() + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(initClient())
        .build()

    private fun initClient(): OkHttpClient? {
        val logging = initLogInterceptor() ?: return null
        return OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(interceptor)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Each call returns a new proxy. Retrofit caches the parsed method data, so building a proxy
     * per request, as ApiPayRepository does, repeats little work.
     */
    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }

    private fun initLogInterceptor(): Interceptor? {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        loggingInterceptor.redactHeader("cookie")
        return loggingInterceptor
    }
}
