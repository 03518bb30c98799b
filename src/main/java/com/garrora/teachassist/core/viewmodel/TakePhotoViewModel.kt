/*
 * Turns either a bitmap or an image URI into a compressed image path that is published through
 * compressBitmapPath. A URI is checked, decoded on the IO dispatcher, and then handed to
 * compressBitmap. compressBitmap compresses on IO and posts the result back on viewModelScope's
 * main dispatcher. If a URI is invalid or its stream can't be decoded, nothing is posted.
 */
package com.garrora.teachassist.core.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garrora.teachassist.core.utils.ImageUtils
import com.garrora.teachassist.core.utils.isValidUri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TakePhotoViewModel : ViewModel() {
    private val _compressBitmapPath: MutableLiveData<String> = MutableLiveData()
    val compressBitmapPath: MutableLiveData<String> = _compressBitmapPath

    fun compressBitmap(context: Context, bitmap: Bitmap) {
        viewModelScope.launch {
            val path = withContext(Dispatchers.IO) {
                ImageUtils.compressBySize(context, bitmap, 80)
            }
            // This runs after withContext returns, back on viewModelScope's main dispatcher, where
            // setting value is allowed.
            _compressBitmapPath.value = path
        }
    }

    fun handleImageUri(context: Context, uri: Uri) {
        // An invalid URI is dropped silently, so observers get no new path.
        uri.takeIf { isValidUri(context, it) }?.let { processImageUri(context, it) }
    }

    private fun processImageUri(context: Context, uri: Uri) {
        viewModelScope.launch {
            try {
                val bitmap = withContext(Dispatchers.IO) {
                    getBitmapFromUri(context, uri)
                }
                // A null bitmap ends here without emitting anything; a non-null one is compressed
                // in a separate coroutine.
                bitmap?.let { compressBitmap(context, it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? {
        return try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Null also results when openInputStream itself returns null, through the safe call
            // above.
            null
        }
    }
}
