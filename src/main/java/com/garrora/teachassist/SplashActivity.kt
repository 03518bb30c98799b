/*
 * After a one-second delay on the main looper, opens MainActivity if the stored privacy flag is
 * set and PrivacyPolicyActivity otherwise. The splash then finishes itself, so back navigation
 * does not return to it.
 */
package com.garrora.teachassist

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.PreferenceManager

class SplashActivity : AppCompatActivity() {
    private val SPLASH_DELAY: Long = 1000 // 1秒

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setStatusBarFullTransparent(this)
        DeviceUtils.changeStatusIconColor(false, this)

        val splashImageView = ImageView(this)
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        splashImageView.layoutParams = layoutParams
        splashImageView.scaleType = ImageView.ScaleType.FIT_XY

        // The flag is read when the delayed task runs, not during onCreate. This means an
        // acceptance stored within that second is still seen.
        Handler(Looper.getMainLooper()).postDelayed({
            val preferenceManager = PreferenceManager.getInstance(this)
            if (preferenceManager.isPrivacyPolicyAccepted()){
                startActivity(Intent(this, MainActivity::class.java))
            }else{
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            }

            // Finishing removes the splash from the back stack in both branches.
            finish()
        }, SPLASH_DELAY)
    }
}
