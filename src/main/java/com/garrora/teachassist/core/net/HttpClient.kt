/*
 * Builds the app's OkHttpClient on top of the TLS setup from UnsafeOkhttpClient, with 30-second
 * timeouts and a header interceptor, plus full body logging in debug. The token that the
 * interceptor sends can be swapped at runtime through setToken. It is looked up again for every
 * request.
 */
package com.garrora.teachassist.core.net

import com.garrora.teachassist.core.utils.CookieUtils
import com.garrora.teachassist.core.utils.Logger
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * OkHttp 客户端
 * 可外部注入 Token，未注入时使用 CookieUtils 中的 Token
 */
object HttpClient {
    private const val TIMEOUT = 30L
    /**
     * Read inside the interceptor on each request, so setToken also changes the later requests of
     * clients that were already created.
     */
    private var currentToken: String? = null

    /**
     * 设置请求使用的 Token
     */
    fun setToken(token: String?) {
        currentToken = token
        Logger.d("HttpClient setToken")
    }

    fun create(isDebug: Boolean): OkHttpClient {
        val builder = UnsafeOkhttpClient.create()
            .newBuilder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(createHeaderInterceptor())

        if (isDebug) {
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            // Added after the header interceptor, so the logged request already carries the added
            // headers.
            builder.addInterceptor(logging)
        }

        return builder.build()
    }

    private fun createHeaderInterceptor(): Interceptor {
        return Interceptor { chain ->
            // 外部没有设置 token 时取 CookieUtils 里面的
            val finalToken = if (currentToken.isNullOrEmpty()) {
                CookieUtils.getClientToken()
            } else {
                currentToken
            }

            val request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Device-Type", "Android")
                .header("x-client-token", finalToken ?: "")
                .build()
            chain.proceed(request)
        }
    }
}
