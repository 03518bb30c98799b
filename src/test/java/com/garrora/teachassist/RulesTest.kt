/*
 * Tests repository and network rules against real HTTP: what submitEssay sends, that a success
 * envelope with null data counts as a failure, how NetworkHelper maps envelope codes, non-JSON
 * bodies and HTTP errors to its callbacks, and that photo compression keeps the content. Some
 * tests use the shared stub from TestEnv, while others start a JDK HttpServer on a free loopback
 * port and stop it in finally. NetworkHelper answers on the main looper, so results are collected
 * by pumping that looper with TestEnv.waitFor rather than by blocking.
 */
package com.garrora.teachassist

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.garrora.teachassist.core.bean.CorrectCheckResult
import com.garrora.teachassist.core.net.NetworkCallback
import com.garrora.teachassist.core.net.NetworkHelper
import com.garrora.teachassist.core.net.RetrofitClient
import com.garrora.teachassist.core.repository.HomeworkRepository
import com.garrora.teachassist.core.request.NetApi
import com.garrora.teachassist.core.utils.ImageUtils
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Runs a suspending call while the main looper delivers NetworkHelper's answer. */
    private fun <T> await(block: suspend () -> T): T {
        // Unconfined runs block on this thread until it first suspends, so the request is already
        // on its way when waitFor starts pumping the looper that resumes it.
        val d = CoroutineScope(Dispatchers.Unconfined).async { block() }
        TestEnv.waitFor { d.isCompleted }
        // d has completed by now, so runBlocking only unwraps the value or rethrows the failure.
        return runBlocking { d.await() }
    }

    @Test
    fun submitEssaySendsOnlyServerParamsAndBadJsonSendsNothing() {
        val api = TestEnv.useApi()
        val repo = HomeworkRepository(RetrofitClient.createService(NetApi::class.java))
        // The count before the call, so the test can show that malformed settings JSON fails
        // without any request reaching the server.
        val n = api.requests().size
        assertTrue(await { repo.submitEssay(listOf("u1"), "{not json") }.isFailure)
        assertEquals(n, api.requests().size)
        assertTrue(await { repo.submitEssay(listOf("u1"), """{"clientParams":{"topic":"x"}}""") }.isSuccess)
        // Only serverParams are sent: with clientParams alone the body holds nothing but
        // imageUrls.
        assertEquals(listOf("imageUrls"), JSONObject(api.requests().last().body()).keys().asSequence().toList())
        // nested settings reach the server as JSON, as the settings page wrote them
        val settings = """{"serverParams":{"grade":3,"genres":["记叙文"],"score":{"full":40}}}"""
        assertTrue(await { repo.submitEssay(listOf("u1"), settings) }.isSuccess)
        // serverParams arrive under the key requirements with nested objects and arrays intact.
        val req = JSONObject(api.requests().last().body()).getJSONObject("requirements")
        assertEquals(3, req.getInt("grade"))
        assertEquals("记叙文", req.getJSONArray("genres").getString(0))
        assertEquals(40, req.getJSONObject("score").getInt("full"))
    }

    @Test
    fun successWithNoDataIsAFailure() {
        // Port 0 lets the system pick a free port, which is read back later from
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            ex.requestBody.readAllBytes()
            // Every path answers code 0 with data null, so each repository call below must turn a
            // success without data into a failure.
            val b = """{"code":0,"message":"ok","data":null}""".toByteArray()
            ex.sendResponseHeaders(200, b.size.toLong())
            ex.responseBody.use { it.write(b) }
        }
        server.start()
        try {
            val repo = HomeworkRepository(Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(NetApi::class.java))
            // Three bytes are enough, since the handler never looks at what was uploaded.
            val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            assertTrue(await { repo.uploadFile(photo) }.isFailure)
            assertTrue(await { repo.checkImage("u1") }.isFailure)
            assertTrue(await { repo.getStudentsCorrectStatus("hw1") }.isFailure)
            assertTrue(await { repo.queryHomeworkList() }.isFailure)
            assertTrue(await { repo.getUserInfo() }.isFailure)
            assertTrue(await { repo.getClassInfo("c1") }.isFailure)
            assertTrue(await { repo.searchHomework("数学") }.isFailure)
        } finally {
            server.stop(0)
        }
    }

    /**
     * Returns the raw body, so that NetworkHelper does all the parsing of the envelope itself.
     */
    interface Raw {
        @GET
        fun get(@Url url: String): Call<ResponseBody>
    }

    @Test
    fun envelopeCodeBodyAndHttpErrors() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Four fixed answers: a success envelope, an error envelope with code 1001, a body that is
        // not JSON, and an HTTP 502.
        mapOf(
            "/ok" to (200 to """{"code":0,"message":"ok","data":{"isComformity":true,"inspectRes":false}}"""),
            "/fail" to (200 to """{"code":1001,"message":"作业已删除","data":null}"""),
            "/bad" to (200 to "<html>"),
            "/down" to (502 to "gateway"),
        ).forEach { (path, answer) ->
            server.createContext(path) { ex ->
                val b = answer.second.toByteArray()
                ex.sendResponseHeaders(answer.first, b.size.toLong())
                ex.responseBody.use { it.write(b) }
            }
        }
        server.start()
        try {
            // No converter factory is added, because ResponseBody is the only type this interface
            // returns.
            val raw = Retrofit.Builder().baseUrl("http://127.0.0.1:${server.address.port}/").build().create(Raw::class.java)
            fun call(path: String): Any? {
                var out: Any? = null
                // out stays null until one of the two callback methods sets it on the main looper,
                // and waitFor polls for that.
                NetworkHelper.executeRequest(raw.get(path), object : NetworkCallback<CorrectCheckResult> {
                    override fun onSuccess(data: CorrectCheckResult?) { out = data }
                    override fun onError(message: String) { out = "error:$message" }
                }, CorrectCheckResult::class.java)
                TestEnv.waitFor { out != null }
                return out
            }
            assertEquals(CorrectCheckResult(isComformity = true, inspectRes = false), call("ok"))
            // An envelope with a non-zero code reaches onError with the server's message
            // unchanged.
            assertEquals("error:作业已删除", call("fail"))
            // A parse failure and an HTTP error both end in onError; only the prefix is checked,
            // because the message text is not fixed here.
            assertTrue((call("bad") as String).startsWith("error:"))
            assertTrue((call("down") as String).startsWith("error:"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun bigPhotoKeepsItsContentWhenCompressed() {
        // a phone photo: white paper, a dark line across its middle
        val photo = Bitmap.createBitmap(3000, 2250, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (y in 1100 until 1150) for (x in 500 until 2500) setPixel(x, y, Color.BLACK)
        }
        // compressBySize returns a file path. Scaling 3000x2250 so that neither side exceeds 1280
        // divides both sides by 2.34375 and keeps the 4:3 ratio, giving 1280x960.
        val out = BitmapFactory.decodeFile(ImageUtils.compressBySize(app, photo, 80))
        // The dark band at rows 1100 to 1150 and columns 500 to 2500 maps to about rows 469 to 491
        // and columns 213 to 1067, so pixel (640, 480) lies inside it and (100, 100) on the white
        // paper.
        assertEquals(1280 to 960, out.width to out.height)
        assertTrue(Color.red(out.getPixel(100, 100)) > 240) // the paper stays white
        assertTrue(Color.red(out.getPixel(640, 480)) < 40) // the line stays dark
    }
}
