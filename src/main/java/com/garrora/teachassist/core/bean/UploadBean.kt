/*
 * Wraps a list of ImageItem entries in a single object.
 */
package com.garrora.teachassist.core.bean

data class UploadBean(
    val list: List<ImageItem>
)
