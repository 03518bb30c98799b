/*
 * Runs a two-way JSON message bridge between native code and the loaded page on top of the X5
 * WebView. Native handlers are registered by name. The page's messages arrive through the
 * NativeBridge interface and are moved to the main thread, where each one either completes a
 * pending native callback or runs a handler whose reply goes back with the page's callbackId.
 * Outgoing native calls get a fresh callback id and are delivered by evaluating JavaScript. An
 * internal WebViewClient injects the page-side script after every page load and forwards the other
 * events to an optional proxy client.
 */
package com.garrora.teachassist.web

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import com.garrora.teachassist.web.interfaces.BridgeHandler
import com.garrora.teachassist.web.interfaces.CallBackFunction
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject

/**
 * X5 WebView with a JS bridge. The page sends JSON through NativeBridge.send(json):
 * {"handlerName","data","callbackId"} calls a native handler, {"responseId","responseData"} answers a
 * callHandler. Native messages of the same form reach the page through
 * WebViewJavascriptBridge._handleMessageFromNative('json'), defined by [PAGE_JS] on each page load.
 */
class X5JsWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private val handlers = HashMap<String, BridgeHandler>()
    /**
     * Pending native calls by id; an entry is removed when its response arrives, so each callback
     * runs at most once.
     */
    private val callbacks = HashMap<String, CallBackFunction>()
    private val main = Handler(Looper.getMainLooper())
    private var proxy: WebViewClient? = null
    /**
     * Only read and changed on the main thread, so callback ids stay unique without locking.
     */
    private var seq = 0

    init {
        // The page reaches Bridge.send under this name, which the s() function in PAGE_JS calls.
        addJavascriptInterface(Bridge(), "NativeBridge")
        setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(v: WebView?, url: String?, icon: Bitmap?) {
                proxy?.onPageStarted(v, url, icon)
            }

            override fun onPageFinished(v: WebView?, url: String?) {
                // The page script is injected before the proxy hears that the load has finished.
                // The script returns at once when the bridge object already exists, so a second
                // finish on the same page defines nothing again.
                evaluateJavascript(PAGE_JS, null)
                proxy?.onPageFinished(v, url)
            }

            override fun onReceivedError(v: WebView?, req: WebResourceRequest?, err: WebResourceError?) {
                proxy?.onReceivedError(v, req, err)
            }

            override fun onReceivedError(v: WebView?, code: Int, desc: String?, url: String?) {
                proxy?.onReceivedError(v, code, desc, url)
            }

            override fun onReceivedSslError(v: WebView?, h: SslErrorHandler?, e: SslError?) {
                // A proxy call yields Unit, which is not null, so cancel runs only when no proxy
                // is set; without a proxy, a certificate error stops the load.
                proxy?.onReceivedSslError(v, h, e) ?: h?.cancel()
            }

            override fun shouldOverrideUrlLoading(v: WebView?, req: WebResourceRequest?) =
                proxy?.shouldOverrideUrlLoading(v, req) ?: false

            override fun shouldOverrideUrlLoading(v: WebView?, url: String?) =
                proxy?.shouldOverrideUrlLoading(v, url) ?: false
        })
    }

    fun setWebViewClientProxy(client: WebViewClient) {
        proxy = client
    }

    fun registerHandler(name: String, handler: BridgeHandler) {
        handlers[name] = handler
    }

    fun callHandler(name: String, data: String?, callback: CallBackFunction?) = onMain {
        val msg = JSONObject().put("handlerName", name).put("data", data)
        // Ids run native_1, native_2 and so on, which keeps them apart from the page's js_ ids.
        if (callback != null) "native_${++seq}".let { callbacks[it] = callback; msg.put("callbackId", it) }
        toPage(msg)
    }

    private fun toPage(msg: JSONObject) = onMain {
        // Backslashes are doubled before quotes are escaped so the JSON survives inside a
        // single-quoted JS string literal. Escaping quotes first would double their new
        // backslashes as well.
        val json = msg.toString().replace("\\", "\\\\").replace("'", "\\'")
        evaluateJavascript("javascript:WebViewJavascriptBridge._handleMessageFromNative('$json')", null)
    }

    private fun onMain(r: () -> Unit) {
        // Runs at once on the main thread and posts from any other thread, so the handler and
        // callback maps are only used from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r() else main.post(r)
    }

    inner class Bridge {
        /** Called by the page, off the main thread on a device; handlers run on the main thread. */
        @JavascriptInterface
        fun send(message: String) = onMain {
            val m = JSONObject(message)
            // Reads a key as its string form, or null when the key is missing or holds JSON null,
            // so object data arrives as JSON text.
            val str = { k: String -> if (m.isNull(k)) null else m.get(k).toString() }
            val responseId = str("responseId")
            // A responseId marks a reply to callHandler; an unknown id is ignored.
            if (responseId != null) {
                callbacks.remove(responseId)?.onCallBack(str("responseData"))
                return@onMain
            }
            val callbackId = str("callbackId")
            // An unknown handler name drops the message, and the page's callback never gets an
            // answer.
            handlers[str("handlerName")]?.handler(str("data"), object : CallBackFunction {
                override fun onCallBack(data: String?) {
                    // A reply is sent only when the page asked for one by giving a callbackId.
                    if (callbackId != null) toPage(JSONObject().put("responseId", callbackId).put("responseData", data))
                }
            })
        }
    }

    companion object {
        /** The page side of the bridge: registerHandler, callHandler and the native entry point. */
        private const val PAGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;var h={},c={},n=0;" +
            "function s(m){NativeBridge.send(JSON.stringify(m))}" +
            "window.WebViewJavascriptBridge={registerHandler:function(a,f){h[a]=f}," +
            "callHandler:function(a,d,f){var m={handlerName:a,data:d};if(f){m.callbackId='js_'+(++n);c[m.callbackId]=f}s(m)}," +
            "_handleMessageFromNative:function(j){var m=JSON.parse(j),f;if(m.responseId){f=c[m.responseId];delete c[m.responseId];" +
            "if(f)f(m.responseData);return}f=h[m.handlerName];" +
            "if(f)f(m.data,function(d){if(m.callbackId)s({responseId:m.callbackId,responseData:d})})}};" +
            "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})()"
    }
}
