// Stand-in for the account SDK's config classes (com.garrora.user.fusion, not served here): only the members the app calls.
package com.garrora.user.fusion.config

class TalAccSdkConfig {
    fun setDebug(debug: Boolean) = this
    fun setLog(log: Boolean) = this
}

/** Styles the operator's one-key login page, which this stand-in never shows. */
class TalAccShareLoginConfig {
    fun setBtnLoginColor(color: Int) = this
    fun setBtnLoginRadius(radius: Int) = this
}
