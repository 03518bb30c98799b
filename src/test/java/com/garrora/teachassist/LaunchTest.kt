/*
 * Robolectric tests of the launch path. Until the privacy policy is accepted, the splash screen
 * forwards to the policy screen; once it is accepted, the splash goes to MainActivity. The policy
 * text's two links open a browser only after a confirm dialog. Rejecting the policy shows a tips
 * dialog whose negative button finishes the screen. The application starts the WeChat API only
 * after acceptance is stored. launchSplash builds the splash from the launcher intent, lets one
 * second of main-looper time pass and returns what it started. Acceptance stays in
 * PreferenceManager for the rest of a test, so each test's order of steps matters.
 */
package com.garrora.teachassist

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.utils.PreferenceManager
import com.garrora.teachassist.core.utils.WXShareApi
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
    /**
     * The Robolectric application, whose PreferenceManager instance is where the acceptance flag
     * is written and checked.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Starts the splash as the launcher would and advances the main looper a full second so
     * delayed navigation runs. The splash must be finishing by then. The activity it started, or
     * null if none, is returned for the caller to check.
     */
    private fun launchSplash(): Intent? {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunShowsPolicyAndAcceptOpensMain() {
        // With nothing accepted yet, the splash routes to the policy screen, and that same intent
        // is reused to build the screen.
        val next = launchSplash()!!
        assertEquals(PrivacyPolicyActivity::class.java.name, next.component!!.className)
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, next).setup().get()
        policy.findViewById<View>(R.id.acceptBt).performClick()
        // Accept both stores the flag and starts MainActivity while finishing the policy screen.
        assertTrue(PreferenceManager.getInstance(app).isPrivacyPolicyAccepted())
        assertEquals(MainActivity::class.java.name, shadowOf(policy).nextStartedActivity.component!!.className)
        assertTrue(policy.isFinishing)
        // a later launch goes straight to the web shell
        assertEquals(MainActivity::class.java.name, launchSplash()!!.component!!.className)
    }

    @Test
    fun policyLinksAskBeforeOpeningTheBrowser() {
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val text = policy.findViewById<TextView>(R.id.privacyPolicyText).text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Exactly two clickable spans are expected. Each is matched below by where it starts: the
        // first index of its linked string resource in the text.
        assertEquals(2, links.size)
        // each link opens its own page: the user agreement, then the privacy policy
        for ((key, page) in listOf(R.string.user_protocol to "agreement.html", R.string.privacy to "policy.html")) {
            // A link click starts nothing by itself; it shows open_browser_dialog, and only that
            // dialog's confirm button starts an ACTION_VIEW intent for the link's page.
            links.single { text.getSpanStart(it) == text.indexOf(policy.getString(key)) }
                .onClick(policy.findViewById(R.id.privacyPolicyText))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(policy).nextStartedActivity)
            val ask = policy.supportFragmentManager.findFragmentByTag("open_browser_dialog") as DialogFragment
            ask.requireView().findViewById<View>(com.garrora.teachassist.core.R.id.btnConfirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val browser = shadowOf(policy).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            assertEquals("https://login.app.example/$page", browser.dataString)
        }
    }

    @Test
    fun applicationStartsTheSdksOnlyOnceAccepted() {
        // Initializer.init registers the app with WeChat: WXShareApi holds a new api while the app runs
        val before = WXAPIFactory.createWXAPI(app, "before").also { WXShareApi.api = it }
        (app as AppApplication).onCreate()
        // Without acceptance, onCreate leaves the planted api in place; after acceptance, a second
        // onCreate replaces it.
        assertSame(before, WXShareApi.api)
        PreferenceManager.getInstance(app).setPrivacyPolicyAccepted(true)
        (app as AppApplication).onCreate()
        assertNotSame(before, WXShareApi.api)
    }

    @Test
    fun rejectShowsTipsWhoseExitCloses() {
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        // Reject adds tips_dialog once the looper idles, and that dialog's negative button
        // finishes the policy screen.
        policy.findViewById<View>(R.id.rejectBt).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val tips = policy.supportFragmentManager.findFragmentByTag("tips_dialog") as DialogFragment
        tips.requireDialog().findViewById<View>(com.garrora.teachassist.core.R.id.btnNegative).performClick()
        assertTrue(policy.isFinishing)
    }
}
