/*
 * Shares a local file through the system chooser, exposing it as a FileProvider content URI with a
 * MIME type from getMimeType(fileType) and granting the receiving app read access.
 */
package com.garrora.teachassist.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object ShareUtils {
    /**
     * 系统调用分享
     */
    fun systemShareFile(context: Context, file: File, fileType: String) {
        val share = Intent(Intent.ACTION_SEND)
        val contentUri: Uri = FileProvider.getUriForFile(context,"com.garrora.teachassist.fileprovider",file)
        share.type = getMimeType(fileType)
        share.putExtra(Intent.EXTRA_STREAM, contentUri)
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(share, "文件分享"))
    }
}
