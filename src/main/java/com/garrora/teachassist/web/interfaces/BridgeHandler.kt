package com.garrora.teachassist.web.interfaces

/** A native handler the page calls by name; it answers through [function]. */
interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}
