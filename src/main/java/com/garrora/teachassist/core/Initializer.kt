/*
 * Groups the third-party setup that waits until the privacy policy is accepted. AppApplication and
 * PrivacyPolicyActivity both call init and then initTalDeviceSdk. init sets up X5WebViewManager,
 * Bugly crash reporting, WXShareApi, RetrofitClient, a blank WebView preload and Sensors
 * Analytics. initTalDeviceSdk configures TalAccSdk with debug and logging turned off.
 */
package com.garrora.teachassist.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent

import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.net.RetrofitClient
import com.garrora.teachassist.core.utils.WXShareApi
import com.garrora.teachassist.core.utils.WebViewPreloader
import com.garrora.teachassist.web.X5WebViewManager
import com.garrora.user.fusion.config.TalAccSdkConfig
import com.garrora.user.fusion.manager.TalAccSdk
import com.tencent.bugly.crashreport.CrashReport

object Initializer {
    fun init(context: Context){
        X5WebViewManager.initX5Webkit(context)
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false)
        WXShareApi.init(context)
        RetrofitClient.init(false)
        // Loading about:blank warms up a WebView through WebViewPreloader without requesting a
        // remote page.
        WebViewPreloader.getInstance().preload(context, "about:blank")
        val sensorsUrl = "https://analytics.app.example:8106/sa?project=app_test"
        val sensorConfigOptions = SAConfigOptions(sensorsUrl).apply {
            enableLog(false)
        }
        SensorsDataAPI.startWithConfigOptions(context, sensorConfigOptions)
    }

    /**
     * Requires an Application rather than any Context, which is why PrivacyPolicyActivity passes
     * AppApplication.getApplication() instead of itself.
     */
    fun initTalDeviceSdk(context: Application){
        val sdkConfig = TalAccSdkConfig().apply {
            setDebug(false)
            setLog(false)
        }
        TalAccSdk.getInstance().init("YOUR_TAL_APP_ID",context,sdkConfig)
    }

    /**
     * Starts MainActivity on top of the given activity without finishing it.
     */
    fun startMainFeature(activity: Activity) {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
    }
}
