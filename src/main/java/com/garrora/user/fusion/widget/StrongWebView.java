/*
 * Extends WebView to host a captcha page and turns both page-load results and script calls into
 * ReceiveStatus events for a single StatusListener. Every constructor runs init, which applies the
 * settings, exposes a bridge object to page scripts and installs the page and chrome clients. Page
 * loads report SUCCESS or FAIL from onPageFinished. The bridge methods post FINISH, FAIL, SHOW or
 * CLOSE to the main thread. Events that arrive while no listener is set are dropped.
 */
package com.garrora.user.fusion.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrora.user.fusion.util.TalAccLoggerFactory;
import com.garrora.user.fusion.util.TalAccWebViewUtil;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
public class StrongWebView extends WebView {

    private static final String TAG = "StrongWebView";

    // Returns the context unchanged; only the three-argument constructor routes through it.
    public static Context getFixedContext(Context context) {
        return context;
    }

    private StatusListener statusListener;

    // Bound to the main looper so that bridge callbacks, which the WebView runs off the UI thread,
    // reach the listener on the UI thread.
    private Handler handler = new Handler(Looper.getMainLooper());

    public StrongWebView(Context context) {
        super(context);
        init();
    }

    public StrongWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrongWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(StrongWebView.getFixedContext(context), attrs, defStyleAttr);
        init();
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    private void init() {
        initSettings();

        // Page scripts call the bridge as window.talAccSdk.<name>(message); only methods marked
        // @JavascriptInterface are visible to them.
        addJavascriptInterface(new JSInterface(), "talAccSdk");

        setWebViewClient(new StrongWevViewClicent());
        setWebChromeClient(new StrongChromeClicent());
    }

    private class StrongChromeClicent extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Only logs the message text at info level, then defers to the default handling.
            TalAccLoggerFactory.getLogger(TAG).i("onConsoleMessage" + consoleMessage.message());

            return super.onConsoleMessage(consoleMessage);
        }
    }


    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    private class StrongWevViewClicent extends WebViewClient {

        /**
         * Holds the load error for the current page; an empty string means no error has been seen
         * yet.
         */
        private String errorDescription = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared on each page start so that an error from an earlier load does not mark this
            // page as failed.
            errorDescription = "";
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            errorDescription = description;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Read once into a local so that the null check and the call use the same listener,
            // even if setStatusListener runs in between.
            StatusListener l = statusListener;
            if (l == null) {
                return;
            }

            // For example, a load that triggered onReceivedError with description d ends in FAIL
            // with d; otherwise it ends in SUCCESS with an empty message.
            if (TextUtils.isEmpty(errorDescription)) {
                l.onReceived(ReceiveStatus.SUCCESS, "");
            } else {
                l.onReceived(ReceiveStatus.FAIL, errorDescription);
            }
        }
    }

    public void loadJs(String jsFun, String params) {

        // For example, loadJs("show", "x") loads javascript:window.show('x'). params is placed
        // inside single quotes as it is, so it must not contain a quote or backslash that would
        // end the string literal.
        String url = "javascript:window." + jsFun + "('" + params + "')";
        loadUrl(url);
    }

    private void initSettings() {
        WebSettings webSettings = this.getSettings();
        TalAccWebViewUtil.setTalAccWebSettings(webSettings);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
    }

    private class JSInterface {

        @JavascriptInterface
        public void fetchCaptchaSuccessedMessage(final String message) {
            final StatusListener l = statusListener;
            if (l == null) {
                return;
            }

            // The listener captured here is the one called later, even if another listener is set
            // before the post runs; the log line below is written only when a listener exists.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onReceived(ReceiveStatus.FINISH, message);
                }
            });
            TalAccLoggerFactory.getLogger("TalFusion").i("fetchCaptchaSuccessedMessage:" + message);
        }

        @JavascriptInterface
        public void loadJsFailedMessage(final String message) {
            final StatusListener l = statusListener;
            if (l == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onReceived(ReceiveStatus.FAIL, message);
                }
            });
            TalAccLoggerFactory.getLogger("TalFusion").i("loadJsFailedMessage:" + message);
        }

        @JavascriptInterface
        public void captchaReadyShow(final String message) {
            final StatusListener l = statusListener;
            if (l == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onReceived(ReceiveStatus.SHOW, message);
                }
            });
            TalAccLoggerFactory.getLogger("TalFusion").i("captchaReadyShow:" + message);
        }

        @JavascriptInterface
        public void fetchCaptchaClosedMessage(final String message) {
            final StatusListener l = statusListener;
            if (l == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onReceived(ReceiveStatus.CLOSE, message);
                }
            });
            TalAccLoggerFactory.getLogger("TalFusion").i("fetchCaptchaClosedMessage:" + message);
        }
    }

    public interface StatusListener {
        void onReceived(ReceiveStatus status, String message);
    }

    // SUCCESS comes only from page loads; FINISH, SHOW and CLOSE come only from the bridge; FAIL
    // comes from both.
    public enum ReceiveStatus {
        FINISH,
        FAIL,
        SUCCESS,
        SHOW,
        CLOSE
    }
}
