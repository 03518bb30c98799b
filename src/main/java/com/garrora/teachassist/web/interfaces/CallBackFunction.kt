package com.garrora.teachassist.web.interfaces

/** Carries an answer across the bridge. */
interface CallBackFunction {
    fun onCallBack(data: String?)
}
