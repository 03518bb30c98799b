package com.garrora.teachassist.core.utils

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object FileDownloader {
    private val client by lazy { OkHttpClient() }

    /**
     * Downloads url to fileName (may hold subfolders) under getExternalFilesDir(null).
     * Returns the file, or null on any failure or a name that leads outside that folder.
     */
    suspend fun downloadToExternalFiles(context: Context, url: String, fileName: String): File? = withContext(Dispatchers.IO) {
        try {
            val dir = context.getExternalFilesDir(null) ?: return@withContext null
            val file = File(dir, fileName)
            if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return@withContext null
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) return@withContext null
                file.parentFile?.mkdirs()
                file.outputStream().use { body.byteStream().copyTo(it) }
            }
            file
        } catch (e: Exception) {
            Logger.e("FileDownloader", "download failed: ${e.message}")
            null
        }
    }
}
