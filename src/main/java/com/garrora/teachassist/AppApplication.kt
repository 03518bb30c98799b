/*
 * On process start, keeps the Application in a static field and initializes the SDKs only if the
 * privacy policy was already accepted; otherwise PrivacyPolicyActivity does this when the user
 * accepts.
 */
package com.garrora.teachassist

import android.app.Application

import com.garrora.teachassist.core.Initializer
import com.garrora.teachassist.core.utils.PreferenceManager

class AppApplication : Application() {
    companion object{
        private var app : Application? = null
        fun getApplication() :Application?{
            return app
        }
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        if (PreferenceManager.getInstance(this).isPrivacyPolicyAccepted()){
            Initializer.init(this)
            Initializer.initTalDeviceSdk(this)
        }
    }
}
