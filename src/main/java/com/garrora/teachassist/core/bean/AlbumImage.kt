package com.garrora.teachassist.core.bean

import android.net.Uri

/**
 * One MediaStore image row: its _ID and its content URI.
 */
data class AlbumImage(
    val id: Long,
    val uri: Uri
)
