/*
 * Backs an image cropping screen by loading a picture, uploading it and looking up question boxes
 * in it. loadImage records a file path and decodes it with Glide into imageSource. uploadImage
 * later sends that same file and passes the first returned URL to searchQuestionBox, which
 * publishes to boxResult. ocrImage instead writes a given bitmap to a JPEG file on the IO
 * dispatcher, uploads it and publishes the first URL on submitImage. Upload failures from both
 * paths land as message text on uploadResult, so uploadImage does nothing useful unless loadImage
 * ran first.
 */
package com.garrora.teachassist.core.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.garrora.teachassist.core.R
import com.garrora.teachassist.core.bean.OcrResult
import com.garrora.teachassist.core.bean.UploadBean
import com.garrora.teachassist.core.net.NetworkCallback
import com.garrora.teachassist.core.net.NetworkHelper
import com.garrora.teachassist.core.net.RetrofitClient
import com.garrora.teachassist.core.request.NetApi
import com.garrora.teachassist.core.utils.getImageDir
import com.garrora.teachassist.core.utils.getImageName
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class CropViewModel : ViewModel() {

    /**
     * Created on first use and shared by every network call in this class.
     */
    private val service by lazy {
        RetrofitClient.createService(NetApi::class.java)
    }

    /**
     * Set only by loadImage; while it is null, uploadImage returns without doing anything.
     */
    private var imagePath: String? = null

    private val _imageSource = MutableLiveData<Bitmap?>()
    /**
     * Receives the decoded bitmap, or null when Glide fails to load the path.
     */
    val imageSource: MutableLiveData<Bitmap?> = _imageSource

    private val _boxResult = MutableLiveData<OcrResult?>()
    /**
     * Null both on a request error and when the server returns no data, so observers cannot tell
     * the two apart.
     */
    val boxResult: MutableLiveData<OcrResult?> = _boxResult

    private val _submitImage = MutableLiveData<String?>()
    /**
     * Holds the URL of the bitmap uploaded by ocrImage.
     */
    val submitImage: MutableLiveData<String?> = _submitImage

    private val _uploadResult = MutableLiveData<String?>()
    /**
     * Carries error text from either upload path, or the submit_fail string when saving the bitmap
     * throws.
     */
    val uploadResult: MutableLiveData<String?> = _uploadResult

    /**
     * The path is stored before decoding starts, so a later uploadImage sends this file even if
     * decoding fails.
     */
    fun loadImage(context: Context, imagePath: String) {
        this.imagePath = imagePath

        Glide.with(context)
            .asBitmap()
            .load(imagePath)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    _imageSource.value = resource
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    _imageSource.value = null
                }
            })
    }

    fun uploadImage() {
        // Copies the field into a non-null local, ending the call when no image was loaded.
        val imagePath = imagePath ?: return

        val imageFile = File(imagePath)
        // A missing file also ends the call silently, with no LiveData update.
        if (!imageFile.exists()) return

        val requestFile = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
        // The server reads the part from the form field named "file"; the filename sent is the
        // file's own name without its directory.
        val body = MultipartBody.Part.createFormData("file", imageFile.name, requestFile)

        val call = service.uploadFile(body)

        val callback = object : NetworkCallback<UploadBean?> {
            override fun onSuccess(data: UploadBean?) {
                // Only the first entry's url is used; a null or empty list publishes nothing at
                // all.
                if (data != null && data.list.isNotEmpty()) {
                    searchQuestionBox(data.list[0].url)
                }
            }

            override fun onError(message: String) {
                _uploadResult.value = message
            }
        }

        NetworkHelper.executeRequest(call, callback, UploadBean::class.java)
    }

    fun searchQuestionBox(imageUrl: String) {
        // The search request sends the uploaded URL under the key imgUrl.
        val params = mutableMapOf("imgUrl" to imageUrl)
        val call = service.searchQuestionBox(params)

        val callback = object : NetworkCallback<OcrResult?> {
            override fun onSuccess(data: OcrResult?) {
                _boxResult.value = data
            }

            override fun onError(message: String) {
                _boxResult.value = null
            }
        }

        NetworkHelper.executeRequest(call, callback, OcrResult::class.java)
    }

    fun ocrImage(context: Context, bitmap: Bitmap) {
        // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // Save the bitmap to a file
                val imageFile = withContext(Dispatchers.IO) {
                    // The temporary file goes into getImageDir under a name from getImageName.
                    val file = File(getImageDir(context), getImageName())
                    FileOutputStream(file).use { outputStream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                        outputStream.flush()
                    }
                    file
                }

                // Now upload the file
                val requestFile = imageFile.asRequestBody("image/*".toMediaTypeOrNull())
                val body = MultipartBody.Part.createFormData("file", imageFile.name, requestFile)

                val call = service.uploadFile(body)
                val callback = object : NetworkCallback<UploadBean?> {
                    // The temporary file is deleted whether or not the response listed any URL.
                    override fun onSuccess(data: UploadBean?) {
                        if (data != null && data.list.isNotEmpty()) {
                            val ocrUrl = data.list[0].url
                            _submitImage.value = ocrUrl
                        }
                        // Delete the temporary file
                        imageFile.delete()
                    }

                    override fun onError(message: String) {
                        _uploadResult.value = message
                        // Delete the temporary file in case of an error as well
                        imageFile.delete()
                    }
                }
                // The try block covers saving the bitmap and building the request; an exception
                // there reports submit_fail instead.
                NetworkHelper.executeRequest(call, callback, UploadBean::class.java)
            } catch (e: Exception) {
                // Handle exceptions, e.g., file writing errors
                e.printStackTrace()
                _uploadResult.value = context.getString(R.string.submit_fail)
            }
        }
    }
}
