package com.garrora.teachassist.core.utils

import android.content.Context
import android.util.Log
import com.garrora.teachassist.web.X5JsWebView
import java.lang.ref.WeakReference

/**
 * WebView 预加载器
 */
class WebViewPreloader private constructor() {
    private val TAG = "WebViewPreloader"

    /**
     * This is a weak reference, so the view may be collected if nothing else holds it, and preload
     * then builds a new one.
     */
    private var preloadWebViewRef: WeakReference<X5JsWebView>? = null

    /**
     * 预加载WebView
     */
    fun preload(context: Context, url: String) {
        if (preloadWebViewRef?.get() == null) {
            Log.d(TAG, "preload webView")
            // The application context keeps this long-lived view from holding an activity.
            val webView = X5JsWebView(context.applicationContext)
            webView.loadUrl(url)
            preloadWebViewRef = WeakReference(webView)
        }
    }

    /**
     * 获取预加载的WebView
     */
    fun getPreloadedWebView(): X5JsWebView? {
        return preloadWebViewRef?.get()
    }

    /**
     * A view can have only one parent, so it is detached first before being added elsewhere.
     */
    fun getSafePreloadedWebView(): X5JsWebView? {
        val webView = preloadWebViewRef?.get()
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
        preloadWebViewRef?.get()?.let { webView ->
            WebUtils.removeWebView(webView)
            webView.destroy()
        }
        preloadWebViewRef = null
    }

    companion object {
        @Volatile
        private var instance: WebViewPreloader? = null

        fun getInstance(): WebViewPreloader {
            return instance ?: synchronized(this) {
                instance ?: WebViewPreloader().also { instance = it }
            }
        }
    }
}
