/*
 * Turns picked or captured images into uploaded, server-checked image URLs and submits them as an
 * essay. Both entry points compress the image to a file off the main thread, upload it through
 * HomeworkRepository, then have the repository check the returned URL. Only images that pass both
 * checks are appended to imageList. Each outcome is posted to ocrImageResult, where null means
 * accepted and an ImageError gives the rejection, while isLoading brackets the work; submit sends
 * the collected URLs with the last serverData.
 */
package com.garrora.teachassist.core.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garrora.teachassist.core.bean.ImageError
import com.garrora.teachassist.core.net.RetrofitClient
import com.garrora.teachassist.core.repository.HomeworkRepository
import com.garrora.teachassist.core.request.NetApi
import com.garrora.teachassist.core.utils.ImageUtils
import com.garrora.teachassist.core.utils.getBitmapFromUri
import com.garrora.teachassist.core.utils.isValidUri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EssayCorrectViewModel : ViewModel() {
    private val netApi: NetApi by lazy { RetrofitClient.createService(NetApi::class.java) }
    private val repository: HomeworkRepository by lazy { HomeworkRepository(netApi) }

    /**
     * Accepted URLs in the order they passed the check, with no duplicate filtering; this is the
     * list submit sends.
     */
    private val imageList = ArrayList<String>()

    /**
     * Returns the backing list itself, so later adds and removals show through it.
     */
    fun getSubmitImageList(): List<String> {
        return imageList
    }

    fun setSubmitImageList(list: List<String>) {
        imageList.clear()
        imageList.addAll(list)
    }

    /**
     * All URIs run one after another in one coroutine, so isLoading goes false only after the last
     * URI, and an empty list never touches isLoading.
     */
    fun handleImageUri(context: Context, uris: List<Uri>) {
        if (uris.isEmpty()) return
        _isLoading.value = true
        viewModelScope.launch {
            try {
                for (uri in uris) {
                    // URIs failing isValidUri are skipped without posting any ocrImageResult.
                    if (isValidUri(context, uri)) {
                        processImageUri(context, uri)
                    }
                }
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 压缩、上传并校验 uri 对应的图片，结果写入 ocrImageResult
     */
    private suspend fun processImageUri(context: Context, uri: Uri) {
        try {
            // A null bitmap and a failed compression both give a null path.
            val filePath = withContext(Dispatchers.IO) {
                getBitmapFromUri(context, uri)?.let { bitmap ->
                    ImageUtils.compressBySize(context, bitmap, 80)
                }
            }

            if (filePath == null) {
                _ocrImageResult.value = ImageError.UNRECOGNIZED
                return
            }

            val file = File(filePath)
            if (!file.exists()) {
                _ocrImageResult.value = ImageError.UNRECOGNIZED
                return
            }

            val uploadResult = repository.uploadFile(file)

            // Only the first entry of the upload response is used, and a failed upload, an empty
            // list or a missing url all end as UNRECOGNIZED.
            val url = uploadResult.getOrNull()?.list?.firstOrNull()?.url
            if (url == null) {
                _ocrImageResult.value = ImageError.UNRECOGNIZED
                return
            }

            val checkResult = repository.checkImage(url)
            // inspectRes is tested first, so an image failing both checks reports ILLEGAL, not
            // UNRECOGNIZED.
            checkResult.getOrNull()?.let { result ->
                if (result.isComformity && result.inspectRes) {
                    imageList.add(url)
                    _ocrImageResult.value = null
                } else if (!result.inspectRes) {
                    _ocrImageResult.value = ImageError.ILLEGAL
                } else {
                    _ocrImageResult.value = ImageError.UNRECOGNIZED
                }
            } ?: run {
                _ocrImageResult.value = ImageError.UNRECOGNIZED
            }

        } catch (e: Exception) {
            // Catching here keeps one bad image from stopping the remaining URIs in
            // handleImageUri.
            e.printStackTrace()
            _ocrImageResult.value = ImageError.UNRECOGNIZED
        }
    }


    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: MutableLiveData<Boolean> = _isLoading

    // 图片解析（OCR）合法性检查
    private val _ocrImageResult = MutableLiveData<ImageError?>()
    val ocrImageResult: MutableLiveData<ImageError?> = _ocrImageResult

    /**
     * Unlike handleImageUri, success does not clear isLoading here; uploadImage or checkImage does
     * so at the end of the chain.
     */
    fun compressBitmap(context: Context, bitmap: Bitmap) {
        _isLoading.value = true
        viewModelScope.launch {
            val compressBitmapPath = withContext(Dispatchers.IO) {
                ImageUtils.compressBySize(context, bitmap, 80)
            }
            if (compressBitmapPath == null) {
                _isLoading.value = false
                _ocrImageResult.value = ImageError.UNRECOGNIZED
                return@launch
            }
            uploadImage(compressBitmapPath)
        }
    }


    private fun uploadImage(path: String) {
        val file = File(path)
        if (!file.exists()) {
            _isLoading.value = false
            _ocrImageResult.value = ImageError.UNRECOGNIZED
            return
        }
        viewModelScope.launch {
            val uploadResult = repository.uploadFile(file)

            uploadResult.onSuccess { data ->
                if (data.list.isNotEmpty()) {
                    checkImage(data.list[0].url)
                } else {
                    _isLoading.value = false
                    _ocrImageResult.value = ImageError.UNRECOGNIZED
                }
            }

            uploadResult.onFailure {
                _isLoading.value = false
                _ocrImageResult.value = ImageError.UNRECOGNIZED
            }
        }
    }

    /**
     * 发起校验图片合法性的请求
     */
    fun checkImage(url: String) {
        viewModelScope.launch {
            val checkResult = repository.checkImage(url)
            // For example, isComformity true and inspectRes true adds the URL and posts null,
            // inspectRes false posts ILLEGAL, and isComformity false with inspectRes true posts
            // UNRECOGNIZED.
            checkResult.onSuccess { result ->
                _isLoading.value = false
                if (result.isComformity && result.inspectRes) {
                    imageList.add(url)
                    _ocrImageResult.value = null
                } else if (!result.inspectRes) {
                    _ocrImageResult.value = ImageError.ILLEGAL
                } else if (!result.isComformity) {
                    _ocrImageResult.value = ImageError.UNRECOGNIZED
                }
            }

            checkResult.onFailure {
                _isLoading.value = false
                _ocrImageResult.value = ImageError.UNRECOGNIZED
            }
        }
    }

    private val _submitResult = MutableLiveData<Boolean?>()
    val submitResult: MutableLiveData<Boolean?> = _submitResult

    /**
     * Sent alongside the images by submit and stays null until setServerData is called.
     */
    private var serverData: String? = null

    fun setServerData(data: String) {
        this.serverData = data
    }

    /**
     * Posts true or false to submitResult from the repository Result, leaving imageList and
     * isLoading unchanged.
     */
    fun submit() {
        viewModelScope.launch {
            repository.submitEssay(imageList, serverData).onSuccess {
                _submitResult.value = true
            }.onFailure {
                _submitResult.value = false
            }
        }
    }

    /**
     * If the same URL was accepted twice, only its first occurrence is removed.
     */
    fun removeSubmitImage(url: String) {
        this.imageList.remove(url)
    }

    fun clearSubmitImages() {
        this.imageList.clear()
    }

}
