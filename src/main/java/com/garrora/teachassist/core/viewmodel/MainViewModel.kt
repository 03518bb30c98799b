/*
 * Connects a WebView file chooser to the activity result that answers it. setFileChooserParams
 * stores the pending callback and chooser params. getMimeTypeFilter turns the accepted types into
 * a list for the picker. handleActivityResult sends back the picked URI, or the stored camera URI,
 * through that callback and then drops it, so each callback is answered at most once.
 * downloadFileAndShare decodes a JSON string into a FileTask for FileTaskManager, and clear
 * cancels any pending chooser and resets all state.
 */
package com.garrora.teachassist.core.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.garrora.teachassist.core.bean.FileTask
import com.garrora.teachassist.core.utils.FileTaskManager
import com.garrora.teachassist.core.utils.getMimeType
import com.garrora.teachassist.core.utils.isValidUri
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient

/**
 * The application is kept so its contentResolver and isValidUri can be used outside any activity.
 */
class MainViewModel(private val application: Application) : AndroidViewModel(application) {
    private val fileTaskManager: FileTaskManager by lazy { FileTaskManager() }
    private val gson: Gson by lazy { Gson() }

    /**
     * Cleared right after any value is delivered, so a second result cannot reach the same WebView
     * request.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var fileChooserParams: WebChromeClient.FileChooserParams? = null

    // Store camera URI temporarily
    private var tempCameraUri: Uri? = null

    fun setFileChooserParams(
        filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        this.filePathCallback = filePathCallback
        this.fileChooserParams = fileChooserParams
    }

    fun getMimeTypeFilter(): List<String> {
        val mimeTypes = mutableListOf<String>()

        fileChooserParams?.acceptTypes?.let { acceptTypes ->
            if (acceptTypes.isNotEmpty()) {
                Log.d("mime type:", acceptTypes.contentToString())
                acceptTypes.forEach { mimeType ->
                    mimeTypes.add(mimeType.getMimeType())
                }
            } else {
                mimeTypes.add("*/*")
            }
        }

        if (mimeTypes.isEmpty()) mimeTypes.add("*/*")

        return mimeTypes
    }

    /**
     * Must be set before launching the camera, because the camera result intent carries no data
     * and handleActivityResult falls back to this URI.
     */
    fun setTempCameraUri(uri: Uri) {
        tempCameraUri = uri
    }

    fun handleActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // Intent data takes priority over the camera URI, and at most one URI is returned.
            val uris = when {
                // Handle gallery/file picker results
                result.data?.data != null -> listOf(result.data?.data!!)

                // Handle camera results
                tempCameraUri != null -> listOf(tempCameraUri!!)

                else -> null
            }
            processFileUris(uris)
        } else {
            // Passing null tells the WebView the chooser was cancelled.
            filePathCallback?.onReceiveValue(null)
        }

        // Clear the callback
        filePathCallback = null
    }

    private fun processFileUris(uris: List<Uri>?) {
        // URIs failing isValidUri are dropped; if none remain, or uris is null, the callback gets
        // an empty array.
        val validUris = uris?.filter { isValidUri(application, it) }
        filePathCallback?.onReceiveValue(validUris?.toTypedArray() ?: arrayOf())
        filePathCallback = null
    }

    private fun isSupportMimeType(uri: Uri): Boolean {
        val mimeType = application.contentResolver.getType(uri)
        Log.d("===", "type:$mimeType")
        fileChooserParams?.acceptTypes?.let {
            return it.contains(mimeType)
        }
        return false
    }

    private fun handleGalleryResult(data: Intent?) {
        val results = mutableListOf<Uri>()
        // clipData holds multi-selection results, and each item's uri is collected in order.
        if (data?.clipData != null) {
            val count = data.clipData!!.itemCount
            for (i in 0 until count) {
                data.clipData!!.getItemAt(i).uri.let { uri ->
                    results.add(uri)
                }
            }
        } else if (data?.data != null) {
            data.data?.let { results.add(it) }
        }
        filePathCallback?.onReceiveValue(results.toTypedArray())
        filePathCallback = null
    }

    private fun handleFileResult(data: Intent?) {
        handleGalleryResult(data)
    }

    /**
     * Gson throws on malformed JSON, and that exception propagates to the caller.
     */
    fun downloadFileAndShare(context: Context, data: String) {
        val task = gson.fromJson(data, FileTask::class.java)
        fileTaskManager.sendTask(context, task)
    }

    /**
     * Answers any pending callback with null so the WebView is not left waiting, then forgets the
     * params and camera URI.
     */
    fun clear(){
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        fileChooserParams = null
        tempCameraUri = null
    }
}
