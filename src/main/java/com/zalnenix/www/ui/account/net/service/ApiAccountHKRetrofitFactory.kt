/*
 * Creates one Retrofit instance for the HK account host, used only for Google login. It is built
 * lazily with the same Gson decoding, RxJava 3 adapter, logging, headers and timeouts as the other
 * account factories.
 */
package com.zalnenix.www.ui.account.net.service

import com.zalnenix.www.base.common.UrlGlobal

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * retrofit封装的client
 */
object ApiAccountHKRetrofitFactory {
    /**
     * Set once during init and shared by all proxies.
     */
    private val retrofit : Retrofit

    //配置client
    init {
        // Adds the trailing slash that Retrofit requires on a base URL. Without it, build throws.
        retrofit = Retrofit.Builder()
            .baseUrl(UrlGlobal.getApiAccountHostHK() + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(initClient())
            .build()
    }

    /**
     * Interceptors run in the order they are added: logging first, then headers.
     */
    private fun initClient(): OkHttpClient? {
        val interceptor = initLogInterceptor() ?: return null
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(this.interceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30,TimeUnit.SECONDS)
            .build()

    }

    /**
     * Because this is a getter, it is evaluated on demand. That is why it is already usable during
     * init, which runs before this declaration.
     */
    private val interceptor: Interceptor
        get() = object : Interceptor {
            // Copies each request with the two headers added, then passes the copy down the chain.
            override fun intercept(chain: Interceptor.Chain): Response {
                return chain.proceed(
                    chain.request().newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("charset", "utf-8")
                        .build()
                )
            }
        }

    // request bodies carry credentials, so only request lines and status codes are logged
    private fun initLogInterceptor(): Interceptor? {
        return HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
    }

    /**
     * Proxies are cheap to create, and all of them use the shared client.
     */
    fun <T> create(service: Class<T>): T = retrofit.create(service)
}
