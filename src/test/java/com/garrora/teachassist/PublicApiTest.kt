/*
 * Robolectric tests of entry points that other modules call: the WeChat login helpers, the client
 * token header that HttpClient adds, the start of the main feature, and a clickable span that
 * opens a web page. Where a test needs a host, it builds a bare Activity and reads the intent that
 * activity started from Robolectric's shadow, so nothing is really launched. The token test sends
 * requests to TestEnv's shared stub server. It clears the token in a finally block so that later
 * requests and tests run without it.
 */
package com.garrora.teachassist

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.garrora.teachassist.core.Initializer
import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.activity.WebViewActivity
import com.garrora.teachassist.core.net.HttpClient
import com.garrora.teachassist.core.utils.UrlClickableSpan
import com.garrora.user.fusion.util.WeChatLoginUtils
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PublicApiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh plain Activity taken through setup to the resumed state, used only as a context
     * whose started intents the shadow records.
     */
    private fun host() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun weChatLoginUtilsReachWechatByReflection() {
        // Before installFakeWechat no package com.tencent.mm exists, so the install check is false
        // while the callback check already holds.
        assertTrue(WeChatLoginUtils.wechatLoginCallBackAvailable(app))
        assertFalse(WeChatLoginUtils.isWXAppInstalled(app))
        installFakeWechat()
        assertTrue(WeChatLoginUtils.isWXAppInstalled(app))
        assertTrue(WeChatLoginUtils.registerApp(app, "wx1"))
        assertTrue(WeChatLoginUtils.getSendAuth(app, "wx1", "snsapi_userinfo", "s1"))
        // getSendAuth starts WeChat's activity from the application context, and its scope and
        // state travel as extras that the asserts read back.
        val auth = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", auth.component!!.packageName)
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"))
        assertEquals("s1", auth.getStringExtra("_wxapi_sendauth_req_state"))
    }

    @Test
    fun setTokenSendsTheTokenHeader() {
        // Each call sends a real request to the stub server and returns the x-client-token header
        // of the request as OkHttp sent it.
        val call = { HttpClient.create(false).newCall(Request.Builder().url(TestEnv.api.baseUrl() + "/v1/x").build()).execute().use { it.request.header("x-client-token") } }
        HttpClient.setToken("tk1")
        try {
            assertEquals("tk1", call())
        } finally {
            HttpClient.setToken(null)
        }
        assertEquals("", call()) // falls back to the page's cookie token: none here
    }

    @Test
    fun startMainFeatureOpensMain() {
        val host = host()
        // startMainFeature starts MainActivity from the host and, as asserted, does not finish the
        // host.
        Initializer.startMainFeature(host)
        assertEquals(MainActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertFalse(host.isFinishing)
    }

    @Test
    fun urlClickableSpanOpensWebPage() {
        val host = host()
        // The span opens WebViewActivity with its address under the extra url, which the started
        // intent shows.
        UrlClickableSpan(host, "https://m.app.example/policy", Color.RED).onClick(View(host))
        val next = shadowOf(host).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://m.app.example/policy", next.getStringExtra("url"))
    }
}
