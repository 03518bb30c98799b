package com.garrora.teachassist.core.utils

import android.content.Context

/**
 * App settings kept in SharedPreferences, so they survive a restart.
 */
class PreferenceManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun isPrivacyPolicyAccepted(): Boolean = prefs.getBoolean(KEY_PRIVACY_ACCEPTED, false)

    fun setPrivacyPolicyAccepted(accepted: Boolean) {
        prefs.edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply()
    }

    companion object {
        private const val PREFS_NAME = "teach_assist_prefs"
        private const val KEY_PRIVACY_ACCEPTED = "privacy_policy_accepted"

        // The platform caches SharedPreferences per name, so a wrapper per call is cheap and never
        // holds on to an old Application.
        fun getInstance(context: Context): PreferenceManager = PreferenceManager(context.applicationContext)
    }
}
