/*
 * Detaches an X5JsWebView from its parent and can optionally tear it down; exceptions in either
 * step are printed, not thrown.
 */
package com.garrora.teachassist.core.utils;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.garrora.teachassist.web.X5JsWebView;

public class WebUtils {
    /**
     * 释放WebView持有的资源<br>
     * <br>
     * 注意：调用该方法后，该WebView将不可再用<br>
     * @param webView WebView
     * @param withDestroy 是否要调用destroy()方法，非特殊情况建议赋值为true
     */
    public static void releaseWebView(X5JsWebView webView, boolean withDestroy) {
        if (webView == null) {
            return;
        }

        try {
            removeWebView(webView);
            // With withDestroy false the view is only detached and stays usable.
            if (!withDestroy) {
                return;
            }
            // Loading stops, scripts are turned off and an empty page replaces the content before
            // history and child views are cleared, so nothing is still running when destroy is
            // called last.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            webView.clearView();
            webView.removeAllViews();

            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把WebView对象从父控件中移除
     * @param webView WebView
     */
    public static void removeWebView(X5JsWebView webView) {
        if (webView == null) {
            return;
        }
        try {
            final ViewParent parent = webView.getParent();
            if (parent != null) {
                // The parent is cast to ViewGroup; a parent of another type throws, and the
                // exception is printed.
                final ViewGroup viewGroup = (ViewGroup)parent;
                viewGroup.removeView(webView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
