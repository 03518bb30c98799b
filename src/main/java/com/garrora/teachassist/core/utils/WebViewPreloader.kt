/*
 * Keeps one process-wide X5JsWebView that starts loading a page before it is needed, so a screen
 * can take a view that is already loaded. preload creates it once, the getters hand out that same
 * instance, and clear destroys it so that the next preload builds a fresh one.
 */
package com.garrora.teachassist.core.utils

import android.content.Context
import android.util.Log
import com.garrora.teachassist.web.X5JsWebView

/**
 * WebView 预加载器
 */
class WebViewPreloader private constructor() {
    private val TAG = "WebViewPreloader"

    /**
     * Held until clear(), which destroys it; preload builds a new one after that.
     */
    private var preloadWebView: X5JsWebView? = null

    /**
     * 预加载WebView
     */
    fun preload(context: Context, url: String) {
        // Only the first call loads a page; later urls are ignored until clear. The application
        // context keeps the view from holding an activity.
        if (preloadWebView == null) {
            Log.d(TAG, "preload webView")
            val webView = X5JsWebView(context.applicationContext)
            webView.loadUrl(url)
            preloadWebView = webView
        }
    }

    /**
     * 获取预加载的WebView
     */
    fun getPreloadedWebView(): X5JsWebView? {
        return preloadWebView
    }

    /**
     * Does not clear the reference, so the next call returns the same view.
     */
    fun getSafePreloadedWebView(): X5JsWebView? {
        val webView = preloadWebView
        if (webView?.parent != null) {
            Log.d(TAG, "WebView has parent, removing it first")
            WebUtils.removeWebView(webView)
        }
        return webView
    }

    /**
     * 清理预加载的WebView
     */
    fun clear() {
        preloadWebView?.let { webView ->
            WebUtils.removeWebView(webView)
            webView.destroy()
        }
        preloadWebView = null
    }

    companion object {
        @Volatile
        private var instance: WebViewPreloader? = null

        fun getInstance(): WebViewPreloader {
            // Double-checked locking on a @Volatile field creates at most one instance across
            // threads.
            return instance ?: synchronized(this) {
                instance ?: WebViewPreloader().also { instance = it }
            }
        }
    }
}
