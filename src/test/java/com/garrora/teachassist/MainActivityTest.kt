/*
 * Robolectric tests of MainActivity as a web shell. They cover page loading and the OAID message,
 * the cookie token on API calls, logout, error retry and the keyboard-close notice. They also
 * cover back navigation, recording streamed to the page, the page's file input and the NativeFile
 * share interface. start grants permissions, builds the activity and finds the X5JsWebView in the
 * window plus its underlying WebView, whose shadow records each script the activity evaluates.
 * call feeds a message into NativeBridge as the page would, and toPage parses the last message
 * sent back from lastEvaluatedJavascript. freshProcess and end bracket every test so FileProvider
 * roots, preloaded views, the activity and the audio source do not carry over between tests.
 */
package com.garrora.teachassist

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import com.garrora.teachassist.core.activity.AUDIO_BUFFER_SIZE
import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.net.HttpClient
import com.garrora.teachassist.core.utils.EnhancedAudioRecorder
import com.garrora.teachassist.core.utils.WebViewPreloader
import com.garrora.teachassist.jsInterface.FileDownloadJsInterface
import com.garrora.teachassist.web.X5JsWebView
import com.tencent.smtt.sdk.CookieManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var web: X5JsWebView
    private lateinit var view: WebView

    /**
     * Null until start runs, which is why end uses safe calls.
     */
    private var controller: ActivityController<MainActivity>? = null

    /** A fresh process: the manifest's FileProvider started (renewing its cached roots), nothing preloaded. */
    @Before
    fun freshProcess() {
        Robolectric.buildContentProvider(FileProvider::class.java).create()
        WebViewPreloader.getInstance().clear()
    }

    /** Ends the activity so it leaves EventBus and its recorder. */
    @After
    fun end() {
        controller?.pause()?.stop()?.destroy()
        ShadowAudioRecord.clearSource()
    }

    /**
     * Permissions are granted before setup so the activity sees them from its first check; passing
     * none leads to the request-and-answer path.
     */
    private fun start(vararg granted: String) {
        shadowOf(app).grantPermissions(*granted)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        web = find(activity.window.decorView)!!
        view = web.view as WebView
    }

    /**
     * Depth-first search for the first X5JsWebView in the tree; null if there is none, which start
     * turns into a failure through !!.
     */
    private fun find(v: View): X5JsWebView? =
        v as? X5JsWebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }

    /**
     * Advances the main looper clock by ms, running tasks posted with delays up to that point.
     */
    private fun pump(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun lastJs(): String? = shadowOf(view).lastEvaluatedJavascript

    /** The last message the page got through WebViewJavascriptBridge._handleMessageFromNative. */
    private fun toPage() =
        JSONObject((lastJs() ?: "").substringAfter("Native('", "{}')").removeSuffix("')").replace("\\\\", "\\"))

    /** The page calls a native handler through its NativeBridge object; returns what the page got last. */
    private fun call(handler: String, data: String? = null): JSONObject {
        (shadowOf(view).getJavascriptInterface("NativeBridge") as X5JsWebView.Bridge)
            .send(JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb").toString())
        // The callbackId cb ties the reply to this call, and handlers that answer at once have
        // already evaluated their reply here. toPage keeps the text after Native(' up to the
        // closing ') and undoes doubled backslashes. With no script yet, substringAfter yields
        // "{}')", which removeSuffix turns into "{}", so optString reads empty instead of
        // throwing.
        return toPage()
    }

    /** Answers the permission request the activity made last. */
    private fun answerPermission(granted: Boolean) {
        // Grants the requested permissions in the shadow when granted so later checks agree, then
        // delivers one result code for the request as the system would.
        val req = shadowOf(activity).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*req.requestedPermissions)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(result))
    }

    /**
     * A minimal GET for the current URL in which only isForMainFrame varies, so the error test can
     * send the same failure for a subframe and for the main frame.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(view.url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private val error = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    @Test
    fun webShellLoadsPageSendsOaidAndCookieTokenReachesApi() {
        WebViewPreloader.getInstance().preload(app, "about:blank") // as Initializer does at app start
        repeat(3) { System.gc(); Thread.sleep(20) } // the app runs on before the screen opens
        val preloaded = WebViewPreloader.getInstance().getPreloadedWebView()
        start()
        // The activity must attach the preloaded view instead of building its own, and the gc loop
        // before start shows the preloader still holds it.
        assertSame(preloaded, web)
        val res = app.resources
        // The platform status bar height goes to the page in the query string with os and version.
        val barH = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
        assertEquals("https://m.app.example?statusBarH=$barH&os=android&version=2.0.0", shadowOf(view).lastLoadedUrl)
        // Finishing the page load leads to an oaIdTransfer message. It arrives asynchronously, so
        // the test waits for it.
        shadowOf(view).webViewClient.onPageFinished(view, view.url)
        TestEnv.waitFor { toPage().optString("handlerName") == "oaIdTransfer" }
        val oaid = JSONObject(toPage().getString("data"))
        assertEquals("00000000-0000-0000-0000-000000000000", oaid.getString("oaid"))
        assertEquals(Build.BRAND, oaid.getString("type"))

        // the page's login cookie is the API token, read while OkHttp's thread sends the request
        CookieManager.getInstance().setCookie(view.url, "tal_token=tk1")
        var token: String? = null
        // A network interceptor runs after the client's application interceptors, so it sees
        // x-client-token as actually sent, captured on OkHttp's dispatcher thread.
        HttpClient.create(false).newBuilder()
            .addNetworkInterceptor { c -> c.proceed(c.request().also { token = it.header("x-client-token") }) }
            .build().newCall(Request.Builder().url(TestEnv.api.baseUrl() + "/files/none").build())
            .enqueue(object : Callback {
                // Only the captured header is checked; closing the response releases its
                // connection.
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) = response.close()
            })
        // enqueue returns at once, so the test waits until the dispatcher thread has recorded the
        // header.
        TestEnv.waitFor { token != null }
        assertEquals("tk1", token)
    }

    @Test
    fun logoutClearsWebCookies() {
        start()
        CookieManager.getInstance().setCookie(view.url, "tal_token=tk1")
        // Logout through the bridge removes the cookie for the page URL, so getCookie returns
        // null.
        call("logout")
        assertNull(CookieManager.getInstance().getCookie(view.url))
    }

    @Test
    fun mainFrameErrorShowsRetryPageKeyboardCloseToldBackWalksHistory() {
        start()
        val client = shadowOf(view).webViewClient
        // A subframe error leaves the page alone, and no retry button is added.
        client.onReceivedError(view, request(false), error)
        assertNull(activity.findViewById(R.id.btn_retry))
        // A main-frame error hides the web view and shows the retry button. Clicking it reloads
        // once and hides the button, and the web view is visible again within 500 ms of looper
        // time.
        client.onReceivedError(view, request(true), error)
        assertEquals(View.GONE, web.visibility)
        val retry = activity.findViewById<View>(R.id.btn_retry)
        assertTrue(retry.isShown)
        retry.performClick()
        assertEquals(1, shadowOf(view).reloadInvocations)
        assertFalse(retry.isShown)
        pump(500)
        assertEquals(View.VISIBLE, web.visibility)

        // the keyboard takes 200 px of the visible frame, then closes: only the close is told
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val height = ShadowDisplay.getDefaultDisplay().height
        // Shrinking the display 200 px and then restoring it gives the global layout listener an
        // opening and a closing. The opening evaluates no script, so lastJs stays null.
        display.setHeight(height - 200)
        web.viewTreeObserver.dispatchOnGlobalLayout()
        assertNull(lastJs())
        display.setHeight(height)
        web.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals("keyboardClose", toPage().getString("handlerName"))

        // With two history entries, the first back press goes back inside the web view and keeps
        // the activity; the second finishes it.
        shadowOf(view).pushEntryToHistory("https://m.app.example/a")
        shadowOf(view).pushEntryToHistory("https://m.app.example/b")
        activity.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recordingStreamsChunksToPagePausesAndResumes() {
        // Each read fills the buffer with -1 bytes and reports it full, so every chunk is full
        // length and its values read back as 255 in the page's JSON array.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(b: ByteArray, off: Int, size: Int, blocking: Boolean): Int {
                    b.fill(-1, off, off + size)
                    return size
                }
            }
        }
        start(Manifest.permission.RECORD_AUDIO)
        // With RECORD_AUDIO granted at start, getRecordAudio answers at once with audioPermission
        // true. startRecorder answers 1000 and requests focus with AUDIOFOCUS_GAIN.
        assertEquals(JSONObject().put("audioPermission", true).toString(), call("getRecordAudio").getString("responseData"))
        assertEquals("1000", call("startRecorder").getString("responseData"))
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.lastAudioFocusRequest.durationHint)
        // Chunks reach the page asynchronously as setRecordData messages.
        TestEnv.waitFor { toPage().optString("handlerName") == "setRecordData" }
        val chunk = JSONArray(toPage().getString("data"))
        // AUDIO_BUFFER_SIZE, unless below the device's minimum (Robolectric's is 250 ms)
        val min = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT)
        assertEquals(maxOf(AUDIO_BUFFER_SIZE, min), chunk.length())
        assertEquals(255, chunk.getInt(chunk.length() - 1))

        // After stopRecorder a marker script is evaluated and about 100 ms of looper and real time
        // pass; if any chunk were still sent, lastJs would no longer be the marker.
        call("stopRecorder")
        view.evaluateJavascript("paused", null)
        repeat(5) { pump(10); Thread.sleep(10) }
        assertEquals("paused", lastJs())
        // The recorder field is private, so reflection reads it to check that stopping left it
        // PAUSED.
        val recorder = MainActivity::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(activity)
        assertEquals(EnhancedAudioRecorder.RecordingState.PAUSED, (recorder as EnhancedAudioRecorder).recordingState)
        // From PAUSED, startRecorder answers 1000 again; a second call right after answers 1105
        // instead.
        assertEquals("1000", call("startRecorder").getString("responseData"))
        assertEquals("1105", call("startRecorder").getString("responseData"))
        call("stopRecorder")
    }

    @Test
    fun recordingWithoutPermissionAsksThenAnswersDeniedAndFails() {
        start()
        // Without the permission, getRecordAudio requests RECORD_AUDIO and replies only after the
        // result, here denied, with audioPermission false.
        call("getRecordAudio")
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        answerPermission(false)
        assertEquals(JSONObject().put("audioPermission", false).toString(), toPage().getString("responseData"))

        // no audio focus: nothing starts and nothing is answered
        val audio = shadowOf(app.getSystemService(AudioManager::class.java))
        // When the focus request fails, startRecorder neither starts nor replies, so the marker
        // stays the last script. Once focus is granted again, it answers 1105.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        view.evaluateJavascript("none", null)
        call("startRecorder")
        assertEquals("none", lastJs())
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        assertEquals("1105", call("startRecorder").getString("responseData"))
    }

    // ---- the page's file input ----

    private var picked: List<Uri>? = null
    /**
     * picked holds what the page's callback received, null when it got null; answered separates
     * that case from no callback at all.
     */
    private var answered = false

    /**
     * Opens the web view's file chooser with the given accept types, records the callback's
     * result, then clicks the option with id choice in the latest dialog.
     */
    private fun openChooser(vararg accept: String, choice: Int) {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(*accept)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // Reset so each chooser round is judged only on its own callback.
        answered = false
        shadowOf(view).webChromeClient.onShowFileChooser(view, ValueCallback { picked = it?.toList(); answered = true }, params)
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
    }

    /** A picked document the chooser app hands back. */
    private fun fileUri(name: String, bytes: ByteArray? = byteArrayOf(1, 2, 3)): Uri {
        // Served through the manifest FileProvider from the external files dir. With bytes null
        // the file is never written, so reading the URI fails as an unreadable pick would.
        val f = File(app.getExternalFilesDir(null), name)
        if (bytes != null) f.writeBytes(bytes)
        return FileProvider.getUriForFile(app, "com.garrora.teachassist.fileprovider", f)
    }

    @Test
    fun fileInputGalleryPickReachesPageAndCancelAnswersNull() {
        start()
        openChooser("image/*", choice = R.id.tv_choose_photo)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)
        val uri = fileUri("photo.jpg")
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals(listOf(uri), picked)

        // Cancel answers the callback with null and starts nothing, so the page is not left
        // waiting.
        openChooser("image/*", choice = R.id.tv_cancel)
        assertTrue(answered)
        assertNull(picked)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun fileInputCameraAsksPermissionThenCapturedPhotoReachesPage() {
        start()
        openChooser("image/*", choice = R.id.tv_take_photo)
        // Runs posted work so the permission dialog fragment is added before it is looked up.
        pump(0)
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        // The positive button requests CAMERA, and once it is granted the capture intent starts.
        dialog.requireDialog().findViewById<View>(R.id.btnPositive).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        answerPermission(true)

        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The capture carries an output URI. Bytes are written there, and a RESULT_OK with no data
        // intent makes the activity hand the page that same URI.
        val out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        app.contentResolver.openOutputStream(out)!!.use { it.write(byteArrayOf(-1, -40, -1)) } // the camera app's photo
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(listOf(out), picked)
    }

    @Test
    fun filePickerAsksAcceptedTypesDropsUnreadableAndCancelAnswersNull() {
        start()
        // Accept entries may mix extensions and MIME types: .pdf becomes application/pdf in
        // EXTRA_MIME_TYPES while application/msword passes through.
        openChooser(".pdf", "application/msword", choice = R.id.tv_choose_file)
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertArrayEquals(arrayOf("application/pdf", "application/msword"), pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        // The returned URI names a file never written, so it is dropped and the page gets an empty
        // list, not null.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(fileUri("gone.pdf", null)))
        assertEquals(emptyList<Uri>(), picked)

        // RESULT_CANCELED from the picker answers null, as the chooser's own cancel does.
        openChooser(".pdf", choice = R.id.tv_choose_file)
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(answered)
        assertNull(picked)
    }

    // ---- NativeFile ----

    /** The page hands a file task to NativeFile, from its JavaScript thread. */
    private fun nativeFile(fileName: String, data: String, isEnd: Boolean = true) {
        // Called on a separate thread and joined, as the page's JavaScript thread would call it;
        // pump(0) then runs what it posted to the main thread, such as toasts and the share.
        val js = shadowOf(view).getJavascriptInterface("NativeFile") as FileDownloadJsInterface
        val task = JSONObject().put("data", data).put("fileName", fileName).put("fileType", "pdf").put("isEnd", isEnd)
        Thread { js.downloadFileAndShare(task.toString()) }.run { start(); join() }
        pump(0)
    }

    /** The file shared through the system chooser, after checking it was also handed to the media scanner. */
    private fun sharedFile(name: String): ByteArray {
        // The share is a system chooser wrapping an application/pdf send intent. The file must sit
        // under name in the external files dir and must have gone to the media scanner, and its
        // bytes are read back through EXTRA_STREAM.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", send.type)
        assertTrue(File(app.getExternalFilesDir(null), name).path in ShadowMediaScannerConnection.getSavedPaths())
        return app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!.readBytes()
    }

    @Test
    fun nativeFileDownloadsUrlSharesAndSyncs() {
        start()
        val pdf = "%PDF-1.4 report".toByteArray()
        // Uploads to the test API first so the NativeFile data can be the URL listed in the upload
        // response; the shared bytes must equal the uploaded ones.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "r.pdf", pdf.toRequestBody()).build()
        val up = OkHttpClient().newCall(Request.Builder().url(TestEnv.api.baseUrl() + "/v1/resource/file/upload").post(body).build())
            .execute().body!!.string()
        nativeFile("report", JSONObject(up).getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("url"))
        assertArrayEquals(pdf, sharedFile("report.pdf"))
    }

    @Test
    fun nativeFileJoinsBase64ChunksIntoPdfOnLast() {
        start()
        val pdf = "%PDF-1.4 chunked document".toByteArray()
        val b64 = Base64.getEncoder().encodeToString(pdf)
        // The first call carries the data URL prefix and the first 12 Base64 characters with isEnd
        // false, so nothing is shared. The last carries the rest, and the file is named from the
        // last call's fileName, giving doc.pdf, not ignored.pdf.
        nativeFile("ignored", "data:application/pdf;base64," + b64.take(12), isEnd = false)
        assertNull(shadowOf(activity).nextStartedActivity)
        nativeFile("doc", b64.drop(12))
        assertArrayEquals(pdf, sharedFile("doc.pdf"))
    }

    @Test
    fun nativeFileBadDataFailedDownloadAndEscapingNameToast() {
        start()
        // Each failing task shows a toast and shares nothing, and the reset between cases keeps
        // every assertion on its own toast. Base64 cut mid-quantum gets the PDF failure text.
        nativeFile("bad", "data:application/pdf;base64,JVBERi0xL") // cut inside a base64 quantum
        assertEquals("PDF生成失败，请重试", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // A fileName with ../ segments gets the same failure toast, and nothing is written outside
        // the external files dir.
        nativeFile("../../escape", Base64.getEncoder().encodeToString("%PDF".toByteArray()))
        assertEquals("PDF生成失败，请重试", ShadowToast.getTextOfLatestToast())
        assertFalse(File(app.getExternalFilesDir(null), "../../escape.pdf").exists())
        ShadowToast.reset()
        // Empty data gets its own invalid-data toast instead of the PDF failure text.
        nativeFile("empty", "")
        assertEquals("无效数据，请重试", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // A URL the test API cannot serve gets the download failure toast, and no share is
        // started.
        nativeFile("missing", TestEnv.api.baseUrl() + "/files/missing.pdf")
        assertEquals("文件下载失败，请重试", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
