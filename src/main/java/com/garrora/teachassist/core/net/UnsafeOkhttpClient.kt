/*
 * Creates an OkHttpClient whose TLS uses the platform default trust manager. It falls back to a
 * plain OkHttpClient if any setup step throws.
 */
package com.garrora.teachassist.core.net

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * OkHttp 客户端
 * 使用系统默认的证书校验，创建失败时返回默认客户端
 */
object UnsafeOkhttpClient {
    fun create(): OkHttpClient {
        return try {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the default trusted certificates of the
            // system.
            trustManagerFactory.init(null as KeyStore?)
            // Takes the first trust manager and casts it, and a failed lookup or cast ends in the
            // catch.
            val trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustManager)
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            OkHttpClient()
        }
    }
}
