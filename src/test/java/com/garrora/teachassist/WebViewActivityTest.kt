/*
 * Robolectric tests that drive WebViewActivity the way its web page would, through the
 * NativeBridge JavaScript interface of its X5JsWebView. bridgeSend hands the registered Bridge the
 * JSON message a page would post. bridgeLast unpacks the JavaScript the activity last evaluated,
 * to show what the page would have received. open() starts the activity as the app does, through
 * openUrl from a host activity. The tests check the loaded URL and toolbar, the result returned on
 * close or back, and the photo-taking round trip.
 */
package com.garrora.teachassist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.garrora.teachassist.core.activity.EssayCorrectActivity
import com.garrora.teachassist.core.activity.HomeworkActivity
import com.garrora.teachassist.core.activity.WebViewActivity
import com.garrora.teachassist.web.X5JsWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The page's side of the bridge: NativeBridge.send({handlerName, data, callbackId}). */
internal fun X5JsWebView.bridgeSend(name: String, data: String?, callbackId: String? = null) =
    (shadowOf(view as WebView).getJavascriptInterface("NativeBridge") as X5JsWebView.Bridge)
        .send(JSONObject().put("handlerName", name).put("data", data).put("callbackId", callbackId).toString())

/** The last message the page got: "handlerName:data" for a call, "responseId:responseData" for an answer. */
internal fun X5JsWebView.bridgeLast(): String? {
    val js = shadowOf(view as WebView).lastEvaluatedJavascript ?: return null
    // The message is the quoted argument of the evaluated call, the text between "('" and the last
    // "')". Each backslash escape is replaced by the character it escapes before parsing, so an
    // escaped quote becomes a plain one.
    val m = JSONObject(Regex("""\\(.)""").replace(js.substringAfter("('").substringBeforeLast("')")) { it.groupValues[1] })
    // An answer to a callbackId carries responseId, while a call to the page carries handlerName.
    // opt yields null for a missing payload, which prints as "null".
    return if (m.has("responseId")) "${m["responseId"]}:${m.opt("responseData")}" else "${m["handlerName"]}:${m.opt("data")}"
}

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private fun open(url: String = "https://m.app.example/p", toolbar: Boolean = true, from: Int? = null): WebViewActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebViewActivity.openUrl(host, url, toolbar, from)
        // openUrl only records its intent on the host's shadow, so that intent, extras included,
        // is what builds and sets up the activity under test.
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private val WebViewActivity.web get() = findViewById<X5JsWebView>(R.id.webView)

    @Test
    fun opensUrlWithOrWithoutToolbar() {
        val bare = open(toolbar = false)
        assertEquals("https://m.app.example/p", shadowOf(bare.web.view as WebView).lastLoadedUrl)
        assertNull(bare.findViewById<View>(R.id.toolbar))
        assertNull(bare.supportActionBar)
        val withBar = open()
        assertNotNull(withBar.supportActionBar)
        assertEquals("https://m.app.example/p", shadowOf(withBar.web.view as WebView).lastLoadedUrl)
    }

    @Test
    fun closePageReturnsPerFrom() {
        val data = """{"hwId":"h1"}"""
        // Each pair is a from value and the RESULT_DATA expected back. History closes with
        // RESULT_OK but no data, the two correction sources echo the page's data, and no from
        // gives RESULT_CANCELED.
        listOf(WebViewActivity.FROM_HOMEWORK_HISTORY to null, WebViewActivity.FROM_HOMEWORK_CORRECTION to data,
            WebViewActivity.FROM_ESSAY_CORRECT to data, null to null).forEach { (from, result) ->
            val page = open(from = from)
            page.web.bridgeSend("closePage", data)
            assertTrue(page.isFinishing)
            assertEquals(if (from == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, shadowOf(page).resultCode)
            assertEquals(result, shadowOf(page).resultIntent?.getStringExtra(WebViewActivity.RESULT_DATA))
        }
    }

    @Test
    fun takeQesPictureReloadsCorrectPageWithThePhotos() {
        val page = open()
        // The ampersands and the space in fromPath and extraData check that the reload URL carries
        // each value whole instead of splitting it.
        page.web.bridgeSend("takeQesPicture", """{"pageFrom":"homework","imageLimit":3,"fromPath":"list&a b","imageIndex":1,"extraData":{"k":"v&w"}}""")
        val take = shadowOf(page).nextStartedActivityForResult
        assertEquals(HomeworkActivity::class.java.name, take.intent.component!!.className)
        assertEquals(3, take.intent.getIntExtra("imageLimit", 0))
        assertFalse(page.isFinishing)
        // Feeding the capture screen's result back triggers the reload, and the '#' in the photo
        // URL must survive as data rather than start a fragment.
        shadowOf(page).receiveResult(take.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result_image_list", arrayListOf("http://h/1.jpg#2")))
        // each value arrives whole, reserved characters included
        val reload = Uri.parse(shadowOf(page.web.view as WebView).lastLoadedUrl)
        assertEquals("https://m.app.example/correct/index", reload.buildUpon().clearQuery().toString())
        assertEquals(listOf("os", "version", "imageUrls", "fromPath", "imageIndex", "extraData"), reload.queryParameterNames.toList())
        // imageUrls and extraData travel as JSON text, and imageIndex as its decimal string.
        assertEquals(listOf("android", "2.00.22", """["http://h/1.jpg#2"]""", "list&a b", "1", """{"k":"v&w"}"""),
            reload.queryParameterNames.map { reload.getQueryParameter(it) })
        // essays go to the essay capture screen with their settings
        page.web.bridgeSend("takeQesPicture", """{"pageFrom":"chineseEssayCorrection","extraData":{"style":1}}""")
        val essay = shadowOf(page).nextStartedActivityForResult.intent
        assertEquals(EssayCorrectActivity::class.java.name, essay.component!!.className)
        assertEquals("""{"style":1}""", essay.getStringExtra("extraData"))
    }

    @Test
    fun phoneNumAndQuickLoginAnswerJson() {
        val web = open().web
        web.bridgeSend("getPhoneNum", null, "cb1")
        assertEquals("cb1:{\"code\":0}", web.bridgeLast()) // the stand-in account SDK: no SIM here
        web.bridgeSend("quickLogin", null, "cb2")
        assertEquals("cb2:{\"code\":0}", web.bridgeLast())
    }

    @Test
    fun backWalksHistoryThenReturnsOkFromXiaoeknow() {
        val page = open(from = WebViewActivity.FROM_XIAOEKNOW)
        val shadow = shadowOf(page.web.view as WebView)
        // While the web view has history, back steps the page back once and keeps the activity
        // open.
        shadow.setCanGoBack(true)
        page.onBackPressed()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(page.isFinishing)
        shadow.setCanGoBack(false)
        // With no history left, back closes the activity. FROM_XIAOEKNOW reports RESULT_OK, while
        // the FROM_HOMEWORK_HISTORY page below reports RESULT_CANCELED.
        page.onBackPressed()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val other = open(from = WebViewActivity.FROM_HOMEWORK_HISTORY).apply { onBackPressed() }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
    }
}
