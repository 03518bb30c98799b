/*
 * Reads cookie values for the URL currently loaded in a registered X5 WebView, for example
 * tal_token as the client token. setWebView must be called first; until then, or after null is
 * passed, every lookup returns null. Lookups run on the main thread, and a caller on another
 * thread blocks for at most 100 ms while it waits for the posted result.
 */
package com.garrora.teachassist.core.utils

import android.os.Handler
import android.os.Looper
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object CookieUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 从 WebView 的 CookieManager 中获取指定 key 的 cookie 值
     * @param cookieKey cookie 名称
     * @return 对应的值，如果不存在则返回 null
     */
    fun getCookieValue(cookieKey: String): String? {
        webView ?: return null
        
        // 判断当前线程是否是主线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 当前在主线程，直接调用
            return getCookieValueSync(cookieKey)
        } else {
            // 不在主线程，切换到主线程执行
            val latch = CountDownLatch(1)
            // Written by the main-thread block and read after the wait; if the wait ends first,
            // the value it holds at that moment is returned, which is null if the block has not
            // run yet.
            var result: String? = null
            
            mainHandler.post {
                try {
                    result = getCookieValueSync(cookieKey)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    latch.countDown()
                }
            }
            
            try {
                // 等待主线程执行完成，最多等待100ms
                latch.await(100, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            
            return result
        }
    }
    
    /**
     * 同步方式获取 cookie 值（必须在主线程调用）
     */
    private fun getCookieValueSync(cookieKey: String): String? {
        try {
            // 使用 WebView 当前 URL 获取 cookie
            val url = webView?.url ?: return null
            
            if (url.isEmpty()) {
                return null
            }
            
            // 使用腾讯 X5 WebView 的 CookieManager 获取 cookie
            val cookieManager = CookieManager.getInstance()
            val cookies = cookieManager.getCookie(url)
            
            if (cookies.isNullOrEmpty()) {
                return null
            }
            
            // 解析 cookie 字符串，格式为 "key1=value1; key2=value2; ..."
            val cookieArray = cookies.split("; ")
            // Example: for "a=1; tal_token=xyz" and the key tal_token, the second entry matches
            // the prefix "tal_token=" and "xyz" is returned; the trailing = keeps a key such as
            // tal_token2 from matching.
            for (cookie in cookieArray) {
                if (cookie.startsWith("$cookieKey=")) {
                    return cookie.substring("$cookieKey=".length)
                }
            }
            
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    /**
     * Held by a singleton object, so the WebView stays referenced until it is replaced or cleared
     * with null.
     */
    private var webView:WebView? = null

    fun setWebView(webView: WebView?) {
        this.webView = webView
    }

    /**
     * 获取 tal_token
     * @return tal_token 的值，如果不存在则返回 null
     */
    fun getClientToken(): String? {
        return getCookieValue("tal_token")
    }
}
