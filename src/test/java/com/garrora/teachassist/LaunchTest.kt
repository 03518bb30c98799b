package com.garrora.teachassist

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launchSplash(): Intent? {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunShowsPolicyAndAcceptOpensMain() {
        val next = launchSplash()!!
        assertEquals(PrivacyPolicyActivity::class.java.name, next.component!!.className)
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, next).setup().get()
        policy.findViewById<android.view.View>(R.id.acceptBt).performClick()
        assertTrue(PreferenceManager.getInstance(app).isPrivacyPolicyAccepted())
        assertEquals(MainActivity::class.java.name, shadowOf(policy).nextStartedActivity.component!!.className)
        assertTrue(policy.isFinishing)
        // a later launch goes straight to the web shell
        assertEquals(MainActivity::class.java.name, launchSplash()!!.component!!.className)
    }

    @Test
    fun rejectShowsTipsWhoseExitCloses() {
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        policy.findViewById<android.view.View>(R.id.rejectBt).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tips = policy.supportFragmentManager.findFragmentByTag("tips_dialog") as DialogFragment
        tips.requireDialog().findViewById<android.view.View>(com.garrora.teachassist.core.R.id.btnNegative).performClick()
        assertTrue(policy.isFinishing)
    }
}
