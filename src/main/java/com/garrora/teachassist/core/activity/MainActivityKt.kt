package com.garrora.teachassist.core.activity

/**
 * Top-level, so callers share this size without needing an activity instance.
 */
const val AUDIO_BUFFER_SIZE: Int = 3200
