package com.garrora.teachassist.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.util.UUID

/** The app's photo folder: images/ under getExternalFilesDir (filesDir without external storage). */
fun getImageDir(context: Context): File =
    File(context.getExternalFilesDir(null) ?: context.filesDir, "images").apply { mkdirs() }

/** A unique .jpg name; images may be compressed in parallel, so the time alone is not enough. */
fun getImageName(): String = "IMG_${System.currentTimeMillis()}_${UUID.randomUUID().toString().take(8)}.jpg"

/** An empty file in the image dir for the camera app to write into. */
fun createTempImageFile(context: Context): File = File.createTempFile("CAMERA_", ".jpg", getImageDir(context))

/**
 * The MIME type of a file type or accept type: "pdf" and ".pdf" give "application/pdf"; a value
 * holding a slash already is a MIME type and is kept; an unknown type gives the any-type wildcard.
 */
fun String.getMimeType(): String {
    if (contains('/')) return this
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(substringAfterLast('.').lowercase()) ?: "*/*"
}

@JvmName("mimeTypeOf")
fun getMimeType(fileType: String): String = fileType.getMimeType()

/** True when the URI opens and holds at least one byte. */
fun isValidUri(context: Context, uri: Uri): Boolean = try {
    context.contentResolver.openInputStream(uri)?.use { it.read() != -1 } ?: false
} catch (e: Exception) {
    false
}

/** The decoded image behind the URI, null when it can't be opened or decoded. */
fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? = try {
    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
} catch (e: Exception) {
    e.printStackTrace()
    null
}
