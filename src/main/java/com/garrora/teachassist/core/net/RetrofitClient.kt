/*
 * Holds one Retrofit instance, set up by init() with the host and HttpClient, from which
 * createService builds API interfaces; init must come first.
 */
package com.garrora.teachassist.core.net

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 客户端
 */
object RetrofitClient {
    private const val TEST_HOST = "https://api-staging.demoapp.example"
    private const val RELEASE_HOST = "https://api.demoapp.example"
    
    private var retrofit: Retrofit? = null
    
    fun init(isDebug: Boolean) {
        // Each init call replaces the instance, and services made earlier stay bound to the old
        // one.
        retrofit = Retrofit.Builder()
            // System property teachassist.api.host (e.g. the stubs/ server on loopback) replaces the host.
            .baseUrl(System.getProperty("teachassist.api.host") ?: if (isDebug) TEST_HOST else RELEASE_HOST)
            .client(HttpClient.create(isDebug))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    
    fun <T> createService(service: Class<T>): T {
        // Throws until init has run at least once.
        return retrofit?.create(service)
            ?: throw IllegalStateException("Retrofit 未初始化，请先调用 init()")
    }
}
