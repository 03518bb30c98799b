package com.garrora.teachassist.web

import android.content.Context
import com.garrora.teachassist.core.utils.Logger
import com.tencent.smtt.sdk.QbSdk

object X5WebViewManager {
    /** Starts the X5 environment; without the X5 core the SDK uses the system WebView. */
    fun initX5Webkit(context: Context) {
        QbSdk.initX5Environment(context.applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {}
            override fun onViewInitFinished(isX5: Boolean) = Logger.d("X5WebViewManager", "X5 core: $isX5")
        })
    }
}
