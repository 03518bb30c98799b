package com.garrora.teachassist.core.bean

/**
 * One uploaded file, as the server serves it back.
 */
data class ImageItem(
    val url: String = ""
)
