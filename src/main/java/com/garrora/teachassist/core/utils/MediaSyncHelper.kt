package com.garrora.teachassist.core.utils

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object MediaSyncHelper {
    /** Asks the media scanner to index the file so the gallery and file apps list it. */
    fun syncFileToGallery(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf(file.extension.getMimeType()), null)
    }
}
