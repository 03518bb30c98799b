package com.garrora.teachassist

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.activity.CroppingActivity
import com.garrora.teachassist.core.activity.WebViewActivity
import com.garrora.teachassist.core.bean.PosBean
import com.garrora.teachassist.core.widget.CropImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

// A phone's screen: the screen's default rect and landscape ratio are sized for one (1080x2340 px).
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
@RunWith(RobolectricTestRunner::class)
class CroppingTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A white 640x480 PNG, with a black box at [box] when given. */
    private fun image(box: Rect?): String {
        val img = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = java.awt.Color.WHITE
        g.fillRect(0, 0, 640, 480)
        g.color = java.awt.Color.BLACK
        box?.let { g.fillRect(it.left, it.top, it.width(), it.height()) }
        return File(app.filesDir, "q${System.nanoTime()}.png").also { ImageIO.write(img, "png", it) }.path
    }

    /** Starts the screen on the image and waits until the crop box is set (or a toast shows). */
    private fun start(path: String): CroppingActivity {
        TestEnv.api.requests().clear()
        val a = Robolectric.buildActivity(
            CroppingActivity::class.java, Intent(app, CroppingActivity::class.java).putExtra("image_path", path)
        ).setup().get()
        TestEnv.waitFor { cropBox(a).width() > 0 || ShadowToast.shownToastCount() > 0 }
        return a
    }

    /** The crop box as drawn: Robolectric doesn't render, so the view is drawn here as the screen would. */
    private fun cropBox(a: CroppingActivity): Rect {
        val v = a.findViewById<CropImageView>(R.id.imageView)
        if (v.width == 0) return Rect()
        v.draw(Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)))
        return Rect(v.mDrawableFloat)
    }

    /** Confirms, and answers the size of the cropped image the detail page was opened with. */
    private fun confirm(a: CroppingActivity): Pair<Int, Int> {
        clickPastGuard(a, R.id.confirm)
        TestEnv.waitFor { a.isFinishing }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        val url = Uri.parse(next.getStringExtra("url"))
        assertEquals("/photo/detail", url.path)
        val img = ImageIO.read(URL(url.getQueryParameter("imgUrl")))
        return img.width to img.height
    }

    @Test
    fun boxFromUploadSetsCropAndConfirmOpensSearchDetail() {
        TestEnv.useApi()
        val a = start(image(Rect(80, 120, 400, 240)))
        // the upload, then the box asked for the uploaded image's URL
        val (up, box) = TestEnv.api.requests()
        assertEquals(UPLOAD, up.path)
        assertTrue(box.body.contains(TestEnv.api.baseUrl() + "/files/"))
        // 640x480 shown 1080 wide: the box is mapped at 1080/640
        assertEquals(Rect(135, 202, 675, 405), cropBox(a))
        assertEquals(540 to 203, confirm(a))
    }

    @Test
    fun blankImageGetsDefaultRectAndRotateTurnsTheCrop() {
        TestEnv.useApi()
        val a = start(image(null))
        val v = a.findViewById<CropImageView>(R.id.imageView)
        val m = (a.resources.displayMetrics.widthPixels * 0.02).toInt()
        assertEquals(Rect(m, 115, v.measuredWidth - m, v.measuredHeight - 115), cropBox(a))
        clickPastGuard(a, R.id.rotate)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400))
        assertEquals(-90f, a.findViewById<View>(R.id.framelayout).rotation)
        // the screen draws the turned frame before the tap; the crop comes out turned a quarter
        val box = cropBox(a)
        assertEquals(box.height() to box.width(), confirm(a))
    }

    @Test
    fun boxMappingScalesByTheSmallerRatioAndTurnsBack() {
        // a box read on a 2000x1000 image shown at 1000x800: scaled by 0.5 on both axes to (5,10)-(55,35)
        fun box(rotate: Int) = PosBean(listOf(listOf(10, 20), listOf(110, 70)), listOf()).run {
            reversePoint(app, rotate, 2000, 1000, 1000, 800)
            listOf(getLeft(), getTop(), getRight(), getBottom())
        }
        val (w, h) = app.resources.displayMetrics.run { widthPixels to heightPixels }
        // turned back onto the screen, corners put back in left-top, right-bottom order
        assertEquals(listOf(10, h - 55, 35, h - 5), box(90))
        assertEquals(listOf(w - 35, 5, w - 10, 55), box(270))
    }

    @Test
    fun uploadErrorIsToasted() {
        TestEnv.useApi()
        System.setProperty("teachassist.api.host", "http://127.0.0.1:1")
        try {
            com.garrora.teachassist.core.net.RetrofitClient.init(false)
            val a = start(image(Rect(80, 120, 400, 240)))
            assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"))
            assertTrue(!a.isFinishing && TestEnv.api.requests().isEmpty())
        } finally {
            System.setProperty("teachassist.api.host", TestEnv.api.baseUrl())
            TestEnv.useApi()
        }
    }

    private companion object {
        const val UPLOAD = "/v1/resource/file/upload"
    }
}
