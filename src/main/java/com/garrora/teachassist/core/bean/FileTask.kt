package com.garrora.teachassist.core.bean

/**
 * A file the page hands to NativeFile: data is an http URL or one base64 chunk; isEnd marks the
 * last chunk.
 */
data class FileTask(
    val data: String = "",
    val fileName: String = "",
    val fileType: String = "",
    val isEnd: Boolean = false
)
