package com.garrora.teachassist

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.garrora.teachassist.core.activity.AlbumActivity
import com.garrora.teachassist.core.activity.EssayCorrectActivity
import com.garrora.teachassist.core.activity.WebViewActivity
import com.garrora.teachassist.core.camera.CameraListener
import com.garrora.teachassist.core.constants.ESSAY_CORRECT
import com.garrora.teachassist.core.net.RetrofitClient
import com.garrora.teachassist.core.utils.gotoTakePhoto
import com.garrora.teachassist.core.viewmodel.EssayCorrectViewModel
import com.garrora.teachassist.stub.ApiStubServer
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EssayCorrectTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = TestEnv.useApi()

    /** A written page: a dark band on white paper; flat = blank paper. */
    private fun page(flat: Boolean = false) = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        if (!flat) setPixels(IntArray(200 * 30) { Color.BLACK }, 0, 200, 0, 100, 200, 30)
    }

    /** Opens the screen as the essay page's takeQesPicture does, through gotoTakePhoto. */
    private fun start(grant: Boolean = true): EssayCorrectActivity {
        if (grant) shadowOf(app).grantPermissions(CAMERA, READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED)
        var intent: Intent? = null
        val data = """{"pageFrom":"chineseEssayCorrection","extraData":{"clientParams":{"topic":"我的家","fullScore":30,"style":"记叙文"},"serverParams":{"grade":3}}}"""
        gotoTakePhoto(data, app, object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) { intent = input }
            override fun unregister() {}
            override val contract get() = ActivityResultContracts.StartActivityForResult()
        })
        return Robolectric.buildActivity(EssayCorrectActivity::class.java, intent).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** Shutter, then the frame the absent camera would hand on. */
    private fun shoot(a: EssayCorrectActivity, bmp: Bitmap) {
        clickPastGuard(a, R.id.iv_shutter)
        (field(field(a, "cameraController")!!, "listener") as CameraListener).onTakePhoto(bmp)
    }

    private fun chips(a: Activity) = a.findViewById<RecyclerView>(R.id.essaySetting).let { rv ->
        idle()
        (0 until rv.childCount).map { (rv.getChildAt(it) as TextView).text.toString() }
    }

    private fun badge(a: Activity) = a.findViewById<TextView>(R.id.badgeText).text.toString()

    /** The text of the image error sheet on top, if one shows. */
    private fun errorText() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.btnOk) != null }
        ?.let { ((it.findViewById<View>(R.id.btnOk).parent as ViewGroup).getChildAt(0) as TextView).text.toString() }

    @Test
    fun styleAndThreePhotosAreSubmittedThenScreenClosesOk() {
        val a = start()
        val n = api.requests().size
        assertEquals(listOf("我的家", "30", "记叙文"), chips(a))
        // the settings page answers new requirements
        clickPastGuard(a, R.id.goSetting)
        val web = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(WebViewActivity.FROM_ESSAY_CORRECT, web.getIntExtra("from", 0))
        assertTrue(web.getStringExtra("url")!!.contains(ESSAY_CORRECT))
        val settings = """{"clientParams":{"topic":"春天","fullScore":40,"style":"说明文"},"serverParams":{"grade":5,"genre":"说明文"}}"""
        shadowOf(a).receiveResult(web, Activity.RESULT_OK, Intent().putExtra(WebViewActivity.RESULT_DATA, settings))
        assertEquals(listOf("春天", "40", "说明文"), chips(a))
        // shutter, album, shutter: each uploaded and checked
        shoot(a, page())
        TestEnv.waitFor { badge(a) == "1" }
        clickPastGuard(a, R.id.iv_album)
        val album = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(2, album.getIntExtra(AlbumActivity.EXTRA_MAX_COUNT, 0)) // the places left
        val f = File(app.cacheDir, "essay.jpg").apply { outputStream().use { page().compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        shadowOf(a).receiveResult(album, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(AlbumActivity.RESULT_SELECTED_IMAGES, arrayListOf(Uri.fromFile(f).toString())))
        TestEnv.waitFor { badge(a) == "2" }
        shoot(a, page())
        TestEnv.waitFor { badge(a) == "3" }
        clickPastGuard(a, R.id.iv_shutter)
        assertEquals("最多只能拍摄3张图片", ShadowToast.getTextOfLatestToast())
        val urls = api.requests().drop(n).filter { it.path() == "/v1/class/correct/check" }.map { JSONObject(it.body()).getString("imgUrl") }
        assertEquals(3, urls.size)

        clickPastGuard(a, R.id.btnNext)
        TestEnv.waitFor { api.requests().last().path() == "/wordscape/composition/v1/add" }
        val body = JSONObject(api.requests().last().body())
        assertEquals(urls, body.getJSONArray("imageUrls").let { j -> List(j.length()) { j.getString(it) } })
        val req = body.getJSONObject("requirements")
        assertEquals(5, req.getInt("grade"))
        assertEquals("说明文", req.getString("genre"))
        idle()
        assertNotNull(a.supportFragmentManager.findFragmentByTag("EssaySubmitDialog"))
        assertFalse(a.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("chineseEssayCorrection", shadowOf(a).resultIntent.getStringExtra("pageFrom"))
    }

    @Test
    fun blankPageIsIllegalAndUnknownImageUnrecognized() {
        val a = start()
        shoot(a, page(flat = true))
        TestEnv.waitFor { errorText() != null }
        assertEquals("图片不符合要求，请拍摄作业原图", errorText())
        ShadowDialog.getLatestDialog().dismiss()
        ViewModelProvider(a)[EssayCorrectViewModel::class.java].checkImage(api.baseUrl() + "/files/none.jpg")
        TestEnv.waitFor { errorText() != null }
        assertEquals("没有识别到作业内容，请对准作业重新拍摄", errorText())
        ShadowDialog.getLatestDialog().dismiss()
        // a photo that can't be stored (a file stands where the image folder goes)
        val images = File(app.getExternalFilesDir(null) ?: app.filesDir, "images").apply { deleteRecursively(); writeText("") }
        try {
            shoot(a, page())
            TestEnv.waitFor { errorText() != null }
            assertEquals("没有识别到作业内容，请对准作业重新拍摄", errorText())
            assertEquals(false, ViewModelProvider(a)[EssayCorrectViewModel::class.java].isLoading.value)
        } finally {
            images.delete()
        }
        // nothing was kept: the capture layout stays
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_album).visibility)
    }

    @Test
    fun submitFailureToasts() {
        val server = ApiStubServer.start() // a fresh server that goes down before the submit
        System.setProperty("teachassist.api.host", server.baseUrl())
        RetrofitClient.init(false)
        try {
            val a = start()
            shoot(a, page())
            TestEnv.waitFor { badge(a) == "1" }
            server.stop()
            clickPastGuard(a, R.id.btnNext)
            TestEnv.waitFor { ShadowToast.getTextOfLatestToast() == "提交失败，请重试" }
        } finally {
            server.stop()
            System.setProperty("teachassist.api.host", TestEnv.api.baseUrl())
            RetrofitClient.init(false)
        }
    }

    /** Answers the system's permission dialog that the screen opened last. */
    private fun answerPermission(a: Activity, granted: Boolean): List<String> {
        val req = shadowOf(a).nextStartedActivityForResult.intent
        val names = req.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (granted) shadowOf(app).grantPermissions(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        return names.toList()
    }

    @Test
    fun cameraDeniedForGoodPointsToSettingsAndGrantStartsCamera() {
        val a = start(grant = false)
        assertEquals(listOf(CAMERA), answerPermission(a, granted = false))
        assertEquals(app.getString(R.string.open_camera_permission), ShadowToast.getTextOfLatestToast())
        assertNull(field(a, "cameraController"))
        assertTrue(a.findViewById<View>(R.id.requestPermission).isShown)
        // a shutter tap without a camera leaves no capture pending that would block later taps
        clickPastGuard(a, R.id.iv_shutter)
        assertEquals(false, field(a, "isRecognizing"))
        // the hint asks again; this time it is granted
        clickPastGuard(a, R.id.requestPermission)
        answerPermission(a, granted = true)
        assertNotNull(field(a, "cameraController"))
        assertFalse(a.findViewById<View>(R.id.requestPermission).isShown)
    }
}
