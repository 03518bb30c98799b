/*
 * Tests the share round trip between the web page's bridge and WeChat. The page sends
 * shareToWechat or shareMiniProgram and gets back shareResult with a code. WeChat's later reply
 * comes in through WXEntryActivity and is held as a sticky ShareResult on EventBus until the
 * page's activity resumes and hands it to the page. Each test starts with the share API
 * initialised and a new default EventBus, and every MainActivity opened through startMain is
 * destroyed afterwards. reply builds the intent WeChat sends, checksum included, so that the SDK
 * accepts it as genuine.
 */
package com.garrora.teachassist

import android.content.Intent
import android.os.Bundle
import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.activity.WebViewActivity
import com.garrora.teachassist.core.bean.ShareResult
import com.garrora.teachassist.core.utils.WXShareApi
import com.garrora.teachassist.web.X5JsWebView
import com.garrora.teachassist.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import com.tencent.mm.opensdk.channel.a.b as WxChecksum

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        WXShareApi.init(app) // as AppApplication does once the policy is accepted
        // a fresh default EventBus: activities left started by earlier tests would take the sticky result
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Controllers of every MainActivity that startMain opened, kept so closeMain can take each one
     * down after the test.
     */
    private val opened = ArrayList<ActivityController<MainActivity>>()

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }

    /** Closes the web shells as the user leaves the app: the next test starts as a fresh process would. */
    @After
    fun closeMain() {
        // Activities that a test already destroyed are skipped; the rest go through pause, stop
        // and destroy in the order the lifecycle requires.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /**
     * Reads MainActivity's private webView field by reflection; the cast fails if the field holds
     * anything but an X5JsWebView.
     */
    private val MainActivity.web
        get() = MainActivity::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(this) as X5JsWebView

    /** WeChat's answer to a share, as it starts the app's wxapi.WXEntryActivity. */
    private fun reply(code: Int): Intent {
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        // The response's errCode is written into the bundle in the SDK's own format, so
        // WXEntryActivity reads it back as a SendMessageToWX response.
        val bundle = Bundle().also { SendMessageToWX.Resp().apply { errCode = code }.toBundle(it) }
        return Intent(app, WXEntryActivity::class.java).putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, 1, "com.tencent.mm"))
    }

    @Test
    fun shareToWechatWithoutWechatAnswersTheCode() {
        val web = startMain().get().web
        // With no WeChat installed, a link share answers code -1 straight away, so bridgeLast
        // holds the answer without any waiting.
        web.bridgeSend("shareToWechat", """{"onlyImage":false,"type":2,"link":"https://m.app.example/s","title":"标题","desc":"描述"}""")
        assertEquals("shareResult:{\"code\":-1}", web.bridgeLast())
        // With no WeChat installed, an empty image link gives -3 rather than -1, which shows the
        // link is checked before WeChat is.
        web.bridgeSend("shareToWechat", """{"onlyImage":true,"type":1,"link":"","title":"","desc":""}""")
        assertEquals("shareResult:{\"code\":-3}", web.bridgeLast()) // no image address
        web.bridgeSend("shareToWechat", """{"onlyImage":true,"type":1,"link":"https://m.app.example/a.png","title":"","desc":""}""")
        assertEquals("shareResult:{\"code\":-1}", web.bridgeLast())
    }

    @Test
    fun imageShareThatFailsToDownloadAnswersThePage() {
        // WeChat is present here, so the share gets as far as downloading the image.
        installFakeWechat()
        val web = startMain().get().web
        val missing = TestEnv.api.baseUrl() + "/files/missing.png" // answers 404
        web.bridgeSend("shareToWechat", """{"onlyImage":true,"type":1,"link":"$missing","title":"","desc":""}""")
        // The download does not finish within the send call, so the looper is pumped until the
        // page gets its shareResult.
        TestEnv.waitFor { web.bridgeLast()?.startsWith("shareResult") == true }
        assertEquals("shareResult:{\"code\":-3}", web.bridgeLast())
    }

    @Test
    fun wechatReplyReachesMainPageWhenItComesBack() {
        val main = startMain()
        // Because the main screen is stopped, the reply cannot reach the page yet and waits as a
        // sticky event.
        main.pause().stop() // the user is in WeChat
        // WXEntryActivity hands the reply on and finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, reply(ErrCode.ERR_USER_CANCEL)).setup().get().isFinishing)
        main.restart().resume()
        // On resume the page gets -2 for the user's cancel, and the sticky event is removed so the
        // page receives it only once.
        assertEquals("shareResult:{\"code\":-2}", main.get().web.bridgeLast())
        assertNull(EventBus.getDefault().getStickyEvent(ShareResult::class.java))
    }

    @Test
    fun miniProgramShareAnswersAndWechatReplyReachesWebPage() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("url", "https://m.app.example/i")).setup()
        val web = page.get().findViewById<X5JsWebView>(R.id.webView)
        web.bridgeSend("shareMiniProgram", """{"appId":"wx1","userName":"gh_1","path":"pages/i","title":"邀请",""" +
            """"description":"d","thumb":"","miniProgramType":0,"webpageUrl":"https://m.app.example"}""")
        // The mini program share is answered -1, since no WeChat is installed in this test.
        assertEquals("shareResult:{\"code\":-1}", web.bridgeLast())
        page.pause().stop()
        Robolectric.buildActivity(WXEntryActivity::class.java, reply(ErrCode.ERR_SENT_FAILED)).setup()
        // While the page is stopped, ERR_SENT_FAILED is held as a sticky ShareResult with code -3.
        assertEquals(ShareResult(-3), EventBus.getDefault().getStickyEvent(ShareResult::class.java))
        // A second reply replaces the sticky event of the same type, so the resumed page sees only
        // the 0 of ERR_OK.
        Robolectric.buildActivity(WXEntryActivity::class.java, reply(ErrCode.ERR_OK)).setup()
        page.restart().resume()
        assertEquals("shareResult:{\"code\":0}", web.bridgeLast())
    }
}
