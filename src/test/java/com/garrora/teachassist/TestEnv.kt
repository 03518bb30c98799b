package com.garrora.teachassist

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import com.garrora.teachassist.core.activity.BaseVMActivity
import com.garrora.teachassist.core.net.RetrofitClient
import com.garrora.teachassist.stub.ApiStubServer
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Shared by the tests: one stub API server for the JVM, with RetrofitClient pointed at it. */
object TestEnv {
    val api: ApiStubServer by lazy {
        ApiStubServer.start().also { System.setProperty("teachassist.api.host", it.baseUrl()) }
    }

    /** Starts the server if needed and (re)builds the app's Retrofit against it. */
    fun useApi(): ApiStubServer = api.also { RetrofitClient.init(false) }

    /** Runs the main looper until [done] holds, letting OkHttp's threads answer in between. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}

/** Taps a view of a BaseVMActivity past its 800 ms double-click guard (which reads the wall clock). */
internal fun clickPastGuard(a: BaseVMActivity<*, *>, id: Int) {
    BaseVMActivity::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(a, 0)
    a.findViewById<View>(id).performClick()
}

/** The device's WeChat: a package signed with the certificate the SDK checks it against (read from the SDK). */
internal fun installFakeWechat() {
    val sdk = WXAPIFactory::class.java.classLoader!!
        .getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
    val cert = Regex("308202eb[0-9a-f]+").find(String(sdk, Charsets.ISO_8859_1))!!.value
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"; signatures = arrayOf(Signature(cert))
    })
}
