package com.garrora.teachassist.core.activity

/**
 * Milliseconds. A click arriving within this gap of the last accepted one is ignored.
 */
const val MIN_CLICK_DELAY_TIME = 800
