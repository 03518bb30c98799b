package com.garrora.teachassist

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start under Robolectric, its host here (README: `mvn -B test -Dtest=AppStart`): the launcher
 * intent from the manifest starts SplashActivity with the stub API server running; each screen reached is printed.
 * A first launch accepts the privacy policy; the second launch goes straight to the web shell.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    private val opened = ArrayList<ActivityController<out Activity>>()

    private fun show(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()
        println("screen: ${cls.simpleName}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    private fun launch() {
        var activity = show(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = show(next)
            if (activity is PrivacyPolicyActivity) activity.findViewById<android.view.View>(R.id.acceptBt).performClick()
        }
        println("stays on: ${activity.javaClass.simpleName}")
        // the user leaves the app: every screen still open is closed
        opened.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        opened.clear()
    }

    @Test
    fun start() {
        println("API stand-in: ${TestEnv.useApi().baseUrl()}")
        println("-- first launch"); launch()
        println("-- second launch"); launch()
    }
}
