/*
 * Drives TakePhotoActivity under Robolectric through its permission gates, shutter, album picker,
 * torch and dark-light hint, and checks the frame darkness rule. Permissions are granted on the
 * application shadow before the screen is built, or later through allow, which answers the
 * screen's last request as the system would. Reflection reaches the CameraController and its
 * CameraListener, so the tests feed frames and brightness changes straight into the screen. A
 * photo leaves the screen as a file path on the intent that starts CroppingActivity, and
 * croppedImage reads that file's size.
 */
package com.garrora.teachassist

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.activity.CroppingActivity
import com.garrora.teachassist.core.activity.TakePhotoActivity
import com.garrora.teachassist.core.activity.WebViewActivity
import com.garrora.teachassist.core.camera.CameraController
import com.garrora.teachassist.core.camera.CameraListener
import com.garrora.teachassist.core.utils.ImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class TakePhotoTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The two media permissions that the album asks for together; allow checks that both appear in
     * the request.
     */
    private val media = arrayOf(READ_MEDIA_VISUAL_USER_SELECTED, READ_MEDIA_IMAGES)

    /**
     * Permissions are granted before setup, so the screen sees them from its very first check.
     */
    private fun start(vararg granted: String) = shadowOf(app).grantPermissions(*granted)
        .let { Robolectric.buildActivity(TakePhotoActivity::class.java).setup() }

    /** The controller the screen built, or null before the camera permission. */
    private fun controller(a: TakePhotoActivity) = TakePhotoActivity::class.java.getDeclaredField("cameraController")
        .apply { isAccessible = true }.get(a) as CameraController?

    /** What the controller hands the frames and states on to. */
    private fun listener(a: TakePhotoActivity) = CameraController::class.java.getDeclaredField("listener")
        .apply { isAccessible = true }.get(controller(a)) as CameraListener

    /** Answers the screen's last permission request with [granted] (the user tapping allow). */
    private fun allow(a: TakePhotoActivity, vararg granted: String) {
        // The screen's latest request; allow fails if that request did not ask for every
        // permission granted here.
        val req = shadowOf(a).lastRequestedPermission
        assertTrue(req.requestedPermissions.toList().containsAll(granted.toList()))
        shadowOf(app).grantPermissions(*granted)
        // Every requested permission is reported as granted, and the looper is then idled so the
        // screen's reaction runs before allow returns.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(req.requestedPermissions.size) { PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for the cropping screen and answers the size of the image it was given. */
    private fun croppedImage(a: TakePhotoActivity): Pair<Int, Int> {
        var next: Intent? = null
        TestEnv.waitFor {
            // Started intents are drained one by one, passing over others, until the cropping one
            // shows up; waitFor pumps the looper between tries, because that intent only comes
            // after the image file is written.
            next = generateSequence { shadowOf(a).nextStartedActivity }
                .firstOrNull { it.component?.className == CroppingActivity::class.java.name }
            next != null
        }
        // image_path names the file given to cropping, and ImageIO reads its size on the JVM.
        val img = ImageIO.read(File(next!!.getStringExtra("image_path")!!))
        return img.width to img.height
    }

    @Test
    fun cameraPermissionThenShutterCompressesAndOpensCropping() {
        val screen = start(*media)
        val a = screen.get()
        // With only the media permissions granted, the camera is not allowed, so the permission
        // layout is visible.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.permissionsLayout).visibility)
        // denied: back on the page it is not asked again until the page's button is tapped
        val asked = shadowOf(a).lastRequestedPermission
        val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
        // The screen's permission request was started for a result; answering it with CAMERA
        // denied acts out the user's refusal.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent()
            .putExtra(names, arrayOf(CAMERA)).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PERMISSION_DENIED)))
        screen.pause().resume()
        // The same request object as before, so pausing and resuming asked nothing new.
        assertSame(asked, shadowOf(a).lastRequestedPermission)
        // Only the page's button asks again, and allow then grants CAMERA.
        clickPastGuard(a, R.id.requestPermission)
        allow(a, CAMERA)
        assertEquals(View.GONE, a.findViewById<View>(R.id.permissionsLayout).visibility)
        clickPastGuard(a, R.id.iv_shutter)
        // the camera's frame: 3000x2000, brought to at most 1280 a side
        listener(a).onTakePhoto(Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888))
        // Bringing the long side of 3000x2000 down to 1280 gives a short side of 2000 × 1280 /
        // 3000 = 853.3, stored as 853.
        assertEquals(1280 to 853, croppedImage(a))
    }

    @Test
    fun albumAsksMediaPermissionThenSystemPickerImageGoesToCropping() {
        // Only CAMERA is granted, so the album must first ask for the media permissions.
        val a = start(CAMERA).get()
        clickPastGuard(a, R.id.iv_album)
        allow(a, *media)
        // the system photo picker (after the permission request the screen started)
        val pick = generateSequence { shadowOf(a).nextStartedActivityForResult }
            .first { it.intent.action == MediaStore.ACTION_PICK_IMAGES }
        // The picked photo is a 600x400 PNG in app storage, returned to the screen by file URI as
        // the picker's result.
        val file = File(app.filesDir, "picked.png")
        ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", file)
        shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // small enough: kept as it is
        assertEquals(600 to 400, croppedImage(a))
    }

    @Test
    fun darkHintTorchAndShareRecord() {
        // Every permission is granted up front, so the camera runs and no request gets in the way.
        val screen = start(CAMERA, *media)
        val a = screen.get()
        val tips = a.findViewById<TextView>(R.id.tvLeanText)
        val light = a.findViewById<ImageView>(R.id.iv_light)
        // The resource id that the light icon's drawable was made from, which tells the on icon
        // from the off one.
        fun icon() = shadowOf(light.drawable).createdFromResId
        // A dark frame shows the dark hint and switches the icon to on, and 800 ms of looper time
        // later it is back to off.
        listener(a).onBrightnessCallback(true)
        assertEquals(a.getString(R.string.camera_dark_tips), tips.text)
        assertEquals(R.drawable.ic_light_on, icon())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(R.drawable.ic_light_off, icon())
        listener(a).onBrightnessCallback(false)
        assertEquals(a.getString(R.string.take_photo_tips), tips.text)
        // torch on: no dark hint; back from the background it is off again
        clickPastGuard(a, R.id.iv_light)
        assertEquals(true, light.tag)
        listener(a).onBrightnessCallback(true)
        assertEquals(a.getString(R.string.take_photo_tips), tips.text)
        // Pausing and resuming turns the torch off again, as the false tag and the off icon show.
        screen.pause().resume()
        assertEquals(false, light.tag)
        assertEquals(R.drawable.ic_light_off, icon())
        // Share opens the record page in WebViewActivity; only the URL's path is checked, not its
        // host.
        clickPastGuard(a, R.id.share)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("/photo/record", Uri.parse(next.getStringExtra("url")).path)
    }

    @Test
    fun frameDarknessRule() {
        // a 720x1280 luminance frame: dark under an average of 70
        assertTrue(ImageUtils.isDark(ByteArray(720 * 1280) { 40 }, 720, 1280))
        assertTrue(!ImageUtils.isDark(ByteArray(720 * 1280) { 200.toByte() }, 720, 1280))
        // the same rule for any frame size: a dim 640x480 frame, a moderate 80x60 one
        assertTrue(ImageUtils.isDark(ByteArray(640 * 480) { 60 }, 640, 480))
        assertTrue(!ImageUtils.isDark(ByteArray(80 * 60) { 120 }, 80, 60))
    }
}
