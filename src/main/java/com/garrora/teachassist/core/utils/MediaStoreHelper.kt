/*
 * Reads the device's image library one page at a time and turns each row into an AlbumImage of its
 * id and content URI. The query asks only for the id column. A caller moves through pages by
 * raising offset by limit on each call.
 */
package com.garrora.teachassist.core.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.garrora.teachassist.core.bean.AlbumImage

object MediaStoreHelper {
    /**
     * One page of the device's images, newest first. Call off the main thread.
     */
    fun queryImages(context: Context, limit: Int, offset: Int): List<AlbumImage> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID)
        // The id tie-break keeps images added in the same second in a fixed order, so consecutive
        // pages neither repeat nor skip them.
        val order = "${MediaStore.Images.Media.DATE_ADDED} DESC, ${MediaStore.Images.Media._ID} DESC"
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val args = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, order)
                putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                putInt(ContentResolver.QUERY_ARG_OFFSET, offset)
            }
            context.contentResolver.query(uri, projection, args, null)
        } else {
            // MediaStore before API 30 ignores the paging arguments but takes LIMIT in the sort order (both ints).
            context.contentResolver.query(uri, projection, null, null, "$order LIMIT $limit OFFSET $offset")
        }
        val images = mutableListOf<AlbumImage>()
        // A null cursor yields an empty list.
        cursor?.use {
            val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            while (it.moveToNext()) {
                val id = it.getLong(idColumn)
                // Each URI is the collection URI with the row id appended, so an image can be
                // opened without a file path.
                images.add(AlbumImage(id, ContentUris.withAppendedId(uri, id)))
            }
        }
        return images
    }
}
