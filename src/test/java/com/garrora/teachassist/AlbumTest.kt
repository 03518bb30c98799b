/*
 * Drives AlbumActivity under Robolectric against a fake MediaStore provider registered for the
 * "media" authority. Each test inserts n image rows, grants READ_MEDIA_IMAGES, opens the album
 * with a mode and a cap, and waits for the first page. Helpers scroll a cell into view before
 * tapping it or reading its order badge. result reads the selected URI strings from the finished
 * activity's result intent. Rows come back newest first, so position p shows image n - p.
 */
package com.garrora.teachassist

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Looper
import android.provider.MediaStore.Images.Media
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.activity.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The device's MediaStore images, as the test inserts them: ids 1, 2, ...; queried newest first, paged. */
private class FakeMediaStore : ContentProvider() {
    /**
     * The highest id handed out so far: insert bumps it, so ids start at 1, and query counts down
     * from it.
     */
    private var last = 0L
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, ++last)
    /**
     * Pages by QUERY_ARG_OFFSET and QUERY_ARG_LIMIT: with 60 rows, offset 50 and limit 50 give ids
     * 10 down to 1.
     */
    override fun query(uri: Uri, projection: Array<String>?, args: Bundle?, cancel: CancellationSignal?) =
        MatrixCursor(arrayOf(Media._ID)).apply {
            (last downTo 1).drop(args!!.getInt(ContentResolver.QUERY_ARG_OFFSET))
                .take(args.getInt(ContentResolver.QUERY_ARG_LIMIT)).forEach { addRow(arrayOf(it)) }
        }
    /**
     * The empty Bundle reads offset and limit as 0, so this form answers no rows.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = query(uri, p, Bundle(), null)
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class AlbumTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun uri(id: Int) = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id.toLong()).toString()

    /** Puts [n] images on the device and opens the album in [mode]; waits for the first page. */
    private fun open(n: Int, mode: String, max: Int = 8): AlbumActivity {
        // Each call creates a new provider, so its ids start again at 1 for the rows inserted
        // next.
        Robolectric.buildContentProvider(FakeMediaStore::class.java).create("media")
        repeat(n) { app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues()) }
        // Without this grant the activity toasts and closes, as the last test checks.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES)
        val intent = Intent(app, AlbumActivity::class.java)
            .putExtra(AlbumActivity.EXTRA_MODE, mode).putExtra(AlbumActivity.EXTRA_MAX_COUNT, max)
        val a = Robolectric.buildActivity(AlbumActivity::class.java, intent).setup().get()
        // The first page arrives asynchronously, and the adapter stays empty until then.
        TestEnv.waitFor { list(a).adapter!!.itemCount > 0 }
        return a
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recyclerView)

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun cell(a: Activity, pos: Int) = list(a).run {
        // Scrolling and then idling binds the holder. Otherwise the lookup is null for an unbound
        // position, and !! throws.
        scrollToPosition(pos)
        settle()
        findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun tap(a: Activity, pos: Int) = cell(a, pos).performClick().also { settle() }

    private fun badge(a: Activity, pos: Int) = cell(a, pos).findViewById<TextView>(R.id.tvOrder).text.toString()

    /**
     * Only valid once the activity has finished with RESULT_OK; the extra lists URI strings in
     * pick order.
     */
    private fun result(a: Activity): List<String> {
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        return shadowOf(a).resultIntent.getStringArrayListExtra(AlbumActivity.RESULT_SELECTED_IMAGES)!!
    }

    @Test
    fun multipleModeNumbersPicksCapsThemAndReturnsThemInOrder() {
        // With 10 images, position 3 is image 7, position 0 is image 10 and position 5 is image 5.
        // A cap of 2 makes a third pick toast and stay unmarked.
        val a = open(10, AlbumActivity.MODE_MULTIPLE, max = 2)
        // newest first: position 0 is image 10
        tap(a, 3)
        tap(a, 0)
        assertEquals(listOf("2", "1"), listOf(badge(a, 0), badge(a, 3)))
        tap(a, 5)
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast())
        assertEquals("", badge(a, 5))
        // dropping the first pick renumbers the second
        tap(a, 3)
        assertEquals("1", badge(a, 0))
        tap(a, 5)
        assertEquals("确定(2)", a.findViewById<TextView>(R.id.btnConfirm).text)
        clickPastGuard(a, R.id.btnConfirm)
        // Image 7 was dropped, so the result is image 10 and then image 5, in the order they were
        // picked.
        assertEquals(listOf(uri(10), uri(5)), result(a))
    }

    @Test
    fun pagesOf50AndSingleModeReturnsTheTappedOne() {
        val a = open(60, AlbumActivity.MODE_SINGLE)
        // Of 60 rows, the first page holds 50.
        assertEquals(50, list(a).adapter!!.itemCount)
        // near the end of the page the next one loads
        list(a).scrollToPosition(49)
        TestEnv.waitFor { list(a).adapter!!.itemCount == 60 }
        // Position 55 is image 60 - 55 = 5; in single mode one tap finishes with it.
        tap(a, 55)
        assertEquals(listOf(uri(5)), result(a))
    }

    @Test
    fun withoutPermissionItToastsAndCloses() {
        // Nothing is granted here, so the album refuses to load.
        val a = Robolectric.buildActivity(AlbumActivity::class.java).setup().get()
        assertEquals("需要存储权限才能查看相册", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }
}
