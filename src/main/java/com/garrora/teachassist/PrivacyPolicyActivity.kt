/*
 * Shows the privacy policy text with two tappable phrases and controls entry into MainActivity.
 * Each phrase opens a confirm dialog, and confirming sends a view intent for its URL:
 * ExternalBrowserClickableSpan.onClick calls showOpenBrowserDialog, which calls openBrowser. The
 * user can accept directly, or from the tips dialog shown after rejecting. Accepting runs
 * Initializer's setup, stores the acceptance flag in PreferenceManager and replaces this screen
 * with MainActivity. Exiting from the tips dialog only finishes the activity, so no acceptance is
 * recorded.
 */
package com.garrora.teachassist

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.garrora.teachassist.core.Initializer
import com.garrora.teachassist.core.activity.MainActivity
import com.garrora.teachassist.core.dialog.CommonAlertDialog
import com.garrora.teachassist.core.dialog.ConfirmDialog
import com.garrora.teachassist.core.utils.DeviceUtils
import com.garrora.teachassist.core.utils.PreferenceManager
import com.garrora.teachassist.databinding.ActivityPrivacyPolicyBinding

class PrivacyPolicyActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPrivacyPolicyBinding
    private lateinit var preferenceManager: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeviceUtils.setStatusBarFullTransparent(this)
        DeviceUtils.changeStatusIconColor(true, this)

        binding = ActivityPrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        preferenceManager = PreferenceManager.getInstance(this)
        val content = getString(R.string.privacy_policy_text)
        val spannableString = SpannableString(content)
        val color = getColor(R.color.color_4e6bff)
        setSpanClick(spannableString, getString(R.string.user_protocol),"https://login.app.example/agreement.html",color)
        setSpanClick(spannableString, getString(R.string.privacy),"https://login.app.example/policy.html",color)
        binding.privacyPolicyText.text = spannableString
        // ClickableSpan.onClick only receives taps when the TextView uses LinkMovementMethod;
        // without it the spans are drawn in color but do nothing.
        binding.privacyPolicyText.movementMethod = LinkMovementMethod.getInstance()

        binding.acceptBt.setOnClickListener{
            gotoMain()
        }

        binding.rejectBt.setOnClickListener{
            showTipsDialog()
        }
    }

    /**
     * Marks only the first occurrence of key. The key must occur in the content, because indexOf
     * gives -1 otherwise and setSpan would get a negative start.
     */
    private fun setSpanClick(spannableString:SpannableString,key:String,url:String,textColor:Int){
        val start = spannableString.toString().indexOf(key)
        spannableString.setSpan(ExternalBrowserClickableSpan(url,textColor), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun showOpenBrowserDialog(url: String){
        val openApp = "\"" + getString(R.string.app_name)+"\"想要打开\"浏览器\""
        val dialog = ConfirmDialog.Builder()
            .setMessage(openApp)
            .setConfirmButton("打开") {
                openBrowser(url)
            }
            .setCancelButton("取消", null)
            .setCancelable(true)
        dialog.show(supportFragmentManager,"open_browser_dialog")
    }

    /**
     * An inner class, so that onClick can reach the activity's showOpenBrowserDialog.
     * updateDrawState replaces the default link look with the given color and no underline.
     */
    private inner class ExternalBrowserClickableSpan(private val url: String,private val textColor:Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            showOpenBrowserDialog(this.url)
        }
        override fun updateDrawState(ds: TextPaint) {
            ds.color = this.textColor
            ds.isUnderlineText = false
        }
    }

    /**
     * Any failure to start the view intent is caught and only logged, so the tap then has no
     * visible effect. One example is when no app can handle the URL.
     */
    private fun openBrowser(url: String){
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shown after a rejection. The positive button takes the same path as the accept button. The
     * negative button closes this screen and leaves the acceptance flag unset.
     */
    private fun showTipsDialog(){
        val dialog = CommonAlertDialog.Builder()
            .setTitle(getString(R.string.tips))
            .setMessage(getString(R.string.privacy_tips))
            .setPositiveButton(getString(R.string.accept_and_go_on)
            ) {
                gotoMain()
            }.setNegativeButton(R.string.exit_app) {
                finish()
            }
            .build()
        dialog.show(supportFragmentManager,"tips_dialog")
    }

    /**
     * The SDK setup runs here because AppApplication.onCreate skips it until acceptance is stored.
     * The flag is saved afterwards, so later launches go from SplashActivity straight to
     * MainActivity.
     */
    private fun gotoMain(){
        Initializer.init(this)
        // getApplication returns null only before AppApplication.onCreate has run. In that case
        // the device SDK setup is skipped.
        AppApplication.getApplication()?.let {
            Initializer.initTalDeviceSdk(it)
        }
        preferenceManager.setPrivacyPolicyAccepted(true)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
