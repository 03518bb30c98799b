/*
 * Backs the homework-correction screens: it loads, pages and searches homework lists, prepares
 * correction images (compress, upload, server check), submits one student's correction, and
 * gathers teacher and class info for the invite view. Every result goes out through LiveData, and
 * isLoading is raised around most requests. submitImageList is shared state: the image methods
 * fill it and submit sends it. setSelectHomework must be called before submit,
 * queryStudentsCorrectStatus or getClassInfo will do anything useful, and submit also needs
 * setCurrentSelectStudent. queryHomeworkList or searchHomework set the paging counters, and
 * loadMoreHomeworkList then advances them.
 */
package com.garrora.teachassist.core.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garrora.teachassist.core.bean.ClassInfo
import com.garrora.teachassist.core.bean.CorrectionStatus
import com.garrora.teachassist.core.bean.HomeworkEntity
import com.garrora.teachassist.core.bean.HomeworkListResult
import com.garrora.teachassist.core.bean.ImageError
import com.garrora.teachassist.core.bean.StudentsCorrect
import com.garrora.teachassist.core.bean.StudentsCorrectStatus
import com.garrora.teachassist.core.bean.TeacherInfo
import com.garrora.teachassist.core.net.RetrofitClient
import com.garrora.teachassist.core.repository.HomeworkRepository
import com.garrora.teachassist.core.request.NetApi
import com.garrora.teachassist.core.utils.ImageUtils
import com.garrora.teachassist.core.utils.getBitmapFromUri
import com.garrora.teachassist.core.utils.isValidUri

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeworkViewModel : ViewModel() {

    // 直接在 ViewModel 内部创建 repository
    private val repository: HomeworkRepository by lazy {
        // Built on first access, so no service is created until the first repository call.
        val apiService = RetrofitClient.createService(NetApi::class.java)
        HomeworkRepository(apiService)
    }

    /**
     * URLs of images that passed the server check. handleImageUri replaces the whole list,
     * checkImage appends one URL, submit sends it and clears it on success. It is not observable,
     * so read it after ocrImageResult turns null.
     */
    val submitImageList: MutableList<String> = ArrayList()

    // 控制Loading显示
    private val _isLoading = MutableLiveData(false)
    /**
     * Exposes the backing object itself under a mutable type, so observers and writers share one
     * instance; the same holds for every getter below.
     */
    val isLoading: MutableLiveData<Boolean> get() = _isLoading

    private val _homeworkListResult = MutableLiveData<HomeworkListResult?>()
    val homeworkListResult: MutableLiveData<HomeworkListResult?> get() = _homeworkListResult

    private val _loadMoreResult = MutableLiveData<HomeworkListResult?>()
    val loadMoreResult: MutableLiveData<HomeworkListResult?> get() = _loadMoreResult

    // 分页相关参数
    private var currentPage = 1
    /**
     * Fixed page size used by both the first-page and load-more requests.
     */
    private val pageSize = 10
    /**
     * totalCount is the server's total; loadedCount is the number of rows received so far.
     * hasMoreHomework compares the two.
     */
    private var totalCount = 0
    private var loadedCount = 0

    // 标记是否为搜索操作
    var isSearchQuery = false
        /**
         * Only searchHomework sets this to true; queryHomeworkList sets it back to false. The
         * paging methods never read it.
         */
        private set

    private val _studentsCorrectStatusResult = MutableLiveData<StudentsCorrectStatus?>()
    val studentsCorrectStatusResult: MutableLiveData<StudentsCorrectStatus?> get() = _studentsCorrectStatusResult

    private val _ocrImageResult = MutableLiveData<ImageError?>()
    /**
     * Null means the last image step succeeded; a non-null value names the failure.
     */
    val ocrImageResult: MutableLiveData<ImageError?> get() = _ocrImageResult

    private val _userInfoResult = MutableLiveData<TeacherInfo?>()
    val userInfoResult: MutableLiveData<TeacherInfo?> get() = _userInfoResult

    private val _classInfoResult = MutableLiveData<ClassInfo?>()
    val classInfoResult: MutableLiveData<ClassInfo?> get() = _classInfoResult

    private val _inviteErrorMsg = MutableLiveData<String?>()
    /**
     * Set to a message only by checkInviteRequestComplete when a user or class info request
     * failed; a new request clears it to null.
     */
    val inviteErrorMsg: MutableLiveData<String?> get() = _inviteErrorMsg

    private val _submitResult: MutableLiveData<Boolean?> = MutableLiveData()
    /**
     * True after a successful submit, false after a failed one; it stays unset until the first
     * submit.
     */
    val submitResult: MutableLiveData<Boolean?> get() = _submitResult

    /**
     * 处理图片URI列表（直接处理原始URI）- 并发处理
     * 使用 async/await 并发处理多张图片
     */
    fun handleImageUri(context: Context, uris: List<Uri>) {
        // An empty list returns without touching any LiveData, so observers get no event.
        if (uris.isEmpty()) {
            return
        }

        // 筛选有效的URI
        val validUris = uris.filter { uri -> isValidUri(context, uri) }

        // If no URI passes isValidUri, the error is posted at once, and loading is never shown.
        if (validUris.isEmpty()) {
            _ocrImageResult.value = ImageError.UNRECOGNIZED
            return
        }

        _isLoading.value = true

        // viewModelScope runs on the main dispatcher, so the LiveData values below can be set
        // directly after awaitAll.
        viewModelScope.launch {
            try {
                // 并发处理所有图片
                val results = validUris.map { uri ->
                    async {
                        // Each URI runs in its own async child. processImageUri catches its own
                        // exceptions, so a failure comes back as a result and does not cancel the
                        // other images.
                        processImageUri(context, uri)
                    }
                }.awaitAll()

                // 检查所有结果
                val allSuccess = results.all { it.url != null && it.error == null }
                val successUrls = results.mapNotNull { it.url }

                _isLoading.value = false

                // All-or-nothing: with three images where one comes back ILLEGAL, the list is
                // cleared and ILLEGAL is posted, even though two images were accepted.
                if (allSuccess && successUrls.isNotEmpty()) {
                    submitImageList.clear()
                    submitImageList.addAll(successUrls)
                    _ocrImageResult.value = null
                } else {
                    submitImageList.clear()
                    // 找到第一个错误
                    val errorResult = results.firstOrNull { it.error != null }
                    // The first error in input order wins. If no result carries an error,
                    // UNRECOGNIZED is posted instead.
                    _ocrImageResult.value = errorResult?.error ?: ImageError.UNRECOGNIZED
                }
            } catch (e: Exception) {
                // Covers exceptions outside the per-image handling; it leaves the same state as a
                // failed batch.
                e.printStackTrace()
                _isLoading.value = false
                submitImageList.clear()
                _ocrImageResult.value = ImageError.UNRECOGNIZED
            }
        }
    }

    /**
     * 处理单个图片URI（压缩->上传->检查）
     */
    private suspend fun processImageUri(context: Context, uri: Uri): ImageProcessResult {
        // Runs compress, upload and check one after another for one image. Any missing value or
        // exception along the way maps to UNRECOGNIZED, and only a rejected check maps to ILLEGAL.
        return try {
            // 1. 从URI获取Bitmap并压缩
            val compressedPath = withContext(Dispatchers.IO) {
                // A null bitmap ends the IO block with null, which the check below turns into
                // UNRECOGNIZED.
                val bitmap = getBitmapFromUri(context, uri) ?: return@withContext null
                ImageUtils.compressBySize(context, bitmap, 80)
            }

            if (compressedPath == null) {
                return ImageProcessResult(null, ImageError.UNRECOGNIZED)
            }

            // 2. 上传图片
            val file = File(compressedPath)
            if (!file.exists()) {
                return ImageProcessResult(null, ImageError.UNRECOGNIZED)
            }

            val uploadResult = repository.uploadFile(file)
            // Takes only the first URL of the upload response. A failed upload or an empty list
            // both give null.
            val imageUrl = uploadResult.getOrNull()?.list?.firstOrNull()?.url

            if (imageUrl == null) {
                return ImageProcessResult(null, ImageError.UNRECOGNIZED)
            }

            // 3. 检查图片
            val checkResult = repository.checkImage(imageUrl)
            val correct = checkResult.getOrNull()

            // Order matters. The image is accepted only if both flags are true. inspectRes false
            // gives ILLEGAL whatever isComformity says. A passed inspection with isComformity
            // false, or a failed check call, gives UNRECOGNIZED.
            when {
                correct != null && correct.isComformity && correct.inspectRes -> {
                    ImageProcessResult(imageUrl, null)
                }
                correct != null && !correct.inspectRes -> {
                    ImageProcessResult(null, ImageError.ILLEGAL)
                }
                else -> {
                    ImageProcessResult(null, ImageError.UNRECOGNIZED)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ImageProcessResult(null, ImageError.UNRECOGNIZED)
        }
    }

    /**
     * 图片处理结果
     */
    private data class ImageProcessResult(
        val url: String?,
        val error: ImageError?
    )

    /**
     * Single-bitmap path: compress on IO, then uploadImage, then checkImage. isLoading stays true
     * through the whole chain until checkImage finishes or a step fails. Unlike handleImageUri,
     * success appends to submitImageList instead of replacing it.
     */
    fun compressBitmap(context: Context, bitmap: Bitmap) {
        _isLoading.value = true
        viewModelScope.launch {
            val compressResult = withContext(Dispatchers.IO) {
                ImageUtils.compressBySize(context, bitmap, 80)
            }
            if (compressResult == null) {
                _isLoading.value = false
                _ocrImageResult.value = ImageError.UNRECOGNIZED
                return@launch
            }
            uploadImage(filepath = compressResult)
        }
    }

    /**
     * Called from the main thread; the existence check runs before any coroutine starts.
     */
    private fun uploadImage(filepath: String) {
        val file = File(filepath)

        // 检查文件是否存在
        if (!file.exists()) {
            _isLoading.value = false
            _ocrImageResult.value = ImageError.UNRECOGNIZED
            return
        }

        viewModelScope.launch {
            val result = repository.uploadFile(file)
            result.onSuccess { bean ->
                val urlList = bean.list
                if (urlList.isNotEmpty()) {
                    // Loading is left on here because checkImage clears it when the check ends.
                    checkImage(urlList[0].url)
                } else {
                    _isLoading.value = false
                    _ocrImageResult.value = ImageError.UNRECOGNIZED
                }
            }
            result.onFailure {
                _isLoading.value = false
                _ocrImageResult.value = ImageError.UNRECOGNIZED
            }
        }
    }

    /**
     * Uses the same accept/reject rules as processImageUri. It appends on success without checking
     * for duplicates, so a URL accepted twice appears twice. It clears isLoading but never sets
     * it.
     */
    fun checkImage(url: String) {
        viewModelScope.launch {
            val result = repository.checkImage(url)
            result.onSuccess { correct ->
                _isLoading.value = false
                if (correct.isComformity && correct.inspectRes) {
                    submitImageList.add(url)
                    _ocrImageResult.value = null
                } else if (!correct.inspectRes) {
                    // 图片不合法 请重新选择图片
                    _ocrImageResult.value = ImageError.ILLEGAL
                } else if (!correct.isComformity) {
                    // 图片无法识别，请重新选择图片
                    _ocrImageResult.value = ImageError.UNRECOGNIZED
                }
            }
            result.onFailure {
                _isLoading.value = false
                _ocrImageResult.value = ImageError.UNRECOGNIZED
            }
        }
    }

    fun submit() {
        // Returns silently if no student or homework is selected. Whatever submitImageList holds,
        // even an empty list, is sent as is.
        val student = selectStudentCorrect ?: return
        val homework = selectHomework ?: return
        _isLoading.value = true
        viewModelScope.launch {
            val result = repository.submitCorrect(
                homework.hwId,
                student.id,
                submitImageList
            )
            result.onSuccess {
                _isLoading.value = false
                // The images are cleared before true is posted, so an observer reacting to success
                // sees an empty list.
                clearSubmitImages()
                _submitResult.value = true
            }
            result.onFailure {
                _isLoading.value = false
                _submitResult.value = false
            }
        }
    }

    fun queryStudentsCorrectStatus() {
        // Does nothing without a selected homework; a failure posts null, which
        // isLastUnCorrectStudent treats as no data.
        val homework = selectHomework ?: return
        _isLoading.value = true
        viewModelScope.launch {
            val result = repository.getStudentsCorrectStatus(homework.hwId)
            result.onSuccess {
                _isLoading.value = false
                _studentsCorrectStatusResult.value = it
            }
            result.onFailure {
                _isLoading.value = false
                _studentsCorrectStatusResult.value = null
            }
        }
    }

    /**
     * 首页查询作业列表（支持按班级过滤）
     * @param classId 班级ID，传空查询全部
     */
    fun queryHomeworkList(classId: String? = null) {
        // Starts paging over from page 1. The counters change only on success, so after a failure
        // they keep their earlier values.
        isSearchQuery = false
        currentPage = 1
        _isLoading.value = true
        viewModelScope.launch {
            val result = repository.queryHomeworkList(pageSize, currentPage, classId)
            result.onSuccess {
                _isLoading.value = false
                totalCount = it.total
                loadedCount = it.list.size
                _homeworkListResult.value = it
            }
            result.onFailure {
                _isLoading.value = false
                _homeworkListResult.value = null
            }
        }
    }

    /**
     * 加载下一页数据（支持按班级过滤）
     * @param classId 班级ID，传空查询全部
     */
    fun loadMoreHomeworkList(classId: String? = null) {
        // Once the loaded count reaches totalCount, no request is made and an empty page is
        // posted instead. For example, with 25 of 25 loaded the observer gets
        // HomeworkListResult(25, empty).
        if (loadedCount >= totalCount) {
            _loadMoreResult.value = HomeworkListResult(totalCount, emptyList())
            return
        }
        // The page is raised before the request and lowered again on failure, so a retry asks for
        // the same page. For example, a failed page 3 sets currentPage back to 2, and the next
        // call requests 3 again. This path never touches isLoading.
        currentPage++
        viewModelScope.launch {
            val result = repository.queryHomeworkList(pageSize, currentPage, classId)
            result.onSuccess {
                totalCount = it.total
                // Rows add up across pages: with total 25, pages give 10, 20, then 25, and
                // hasMoreHomework turns false.
                loadedCount += it.list.size
                _loadMoreResult.value = it
            }
            result.onFailure {
                currentPage--
                _loadMoreResult.value = null
            }
        }
    }

    /**
     * 是否还有更多数据
     */
    fun hasMoreHomework(): Boolean {
        // Also false before any list has loaded, since both counters start at 0.
        return loadedCount < totalCount
    }

    /**
     * 搜索作业列表
     * @param name 作业名称关键词
     */
    fun searchHomework(name: String) {
        // Blank input runs the normal first-page query with no class filter.
        if (name.isBlank()) {
            // 搜索框为空时，查询全部
            queryHomeworkList()
            return
        }
        // A search gets no page arguments and leaves currentPage unchanged. Its total and list
        // size replace the paging counters.
        isSearchQuery = true
        _isLoading.value = true
        viewModelScope.launch {
            val result = repository.searchHomework(name)
            result.onSuccess {
                _isLoading.value = false
                totalCount = it.total
                loadedCount = it.list.size
                _homeworkListResult.value = it
            }
            result.onFailure {
                _isLoading.value = false
                _homeworkListResult.value = null
            }
        }
    }

    // 缓存数据
    private var cachedUserInfo: TeacherInfo? = null
    /**
     * Kept for the ViewModel's lifetime and reused unless a caller forces a refresh.
     */
    private var cachedClassInfo: ClassInfo? = null

    // 请求状态标记
    private var userInfoRequestFailed = false
    /**
     * Read and reset by checkInviteRequestComplete; true means the last request for that item
     * failed.
     */
    private var classInfoRequestFailed = false

    /**
     * On a cache hit it republishes the cached value and runs the completion check without a
     * network call.
     */
    fun getUserInfo(forceRefresh: Boolean = false) {
        // 如果有缓存且不强制刷新，直接使用缓存
        if (!forceRefresh && cachedUserInfo != null) {
            _userInfoResult.value = cachedUserInfo
            userInfoRequestFailed = false
            checkInviteRequestComplete()
            return
        }

        // 立即设置状态：触发观察者重新检查
        _userInfoResult.value = null  // 清空旧数据，强制触发重新检查
        userInfoRequestFailed = false
        // Clearing the old error lets a retry post the same message again.
        _inviteErrorMsg.value = null
        _isLoading.value = true

        viewModelScope.launch {
            val result = repository.getUserInfo()
            result.onSuccess { teacherInfo ->
                _isLoading.value = false
                userInfoRequestFailed = false
                cachedUserInfo = teacherInfo
                _userInfoResult.value = teacherInfo
                checkInviteRequestComplete()
            }
            result.onFailure {
                _isLoading.value = false
                userInfoRequestFailed = true
                _userInfoResult.value = null
                // 立即触发错误检查
                checkInviteRequestComplete()
            }
        }
    }

    fun getClassInfo(forceRefresh: Boolean = false) {
        // The class comes from the first entry of the selected homework's classList. A missing
        // homework or an empty list counts as a failure, and no request is made.
        val classId = selectHomework?.classList?.firstOrNull()?.classId
        if (classId == null) {
            _isLoading.value = false
            classInfoRequestFailed = true
            // 直接触发错误检查，不创建线程
            checkInviteRequestComplete()
            return
        }

        // 如果有缓存且不强制刷新且classId匹配，直接使用缓存
        if (!forceRefresh && cachedClassInfo != null && cachedClassInfo?.classId == classId) {
            // The cache is reused only when it belongs to the same classId; a different class
            // triggers a new request.
            _classInfoResult.value = cachedClassInfo
            classInfoRequestFailed = false
            checkInviteRequestComplete()
            return
        }

        // 立即设置状态：触发观察者重新检查
        _classInfoResult.value = null  // 清空旧数据，强制触发重新检查
        classInfoRequestFailed = false
        _inviteErrorMsg.value = null
        _isLoading.value = true

        viewModelScope.launch {
            val result = repository.getClassInfo(classId)
            result.onSuccess { classInfo ->
                _isLoading.value = false
                classInfoRequestFailed = false
                cachedClassInfo = classInfo
                _classInfoResult.value = classInfo
                checkInviteRequestComplete()
            }
            result.onFailure {
                _isLoading.value = false
                classInfoRequestFailed = true
                _classInfoResult.value = null
                // 立即触发错误检查
                checkInviteRequestComplete()
            }
        }
    }

    // 检查是否两个请求都完成（成功或失败）
    fun checkInviteRequestComplete() {
        // An item counts as ready once it has a value or its failure flag is set. If user info
        // succeeded and class info failed, both are ready, the message is posted and both flags
        // reset. If one request is still in flight, the check does nothing, and that request's
        // callback runs the check again. Success on both sides posts nothing here.
        val userInfoReady = _userInfoResult.value != null || userInfoRequestFailed
        val classInfoReady = _classInfoResult.value != null || classInfoRequestFailed

        if (userInfoReady && classInfoReady) {
            if (userInfoRequestFailed || classInfoRequestFailed) {
                // 有任何一个请求失败，显示错误
                _inviteErrorMsg.value = "获取信息失败，请稍后重试"
                // 重置状态以便重试
                userInfoRequestFailed = false
                classInfoRequestFailed = false
            }
        }
    }

    fun setCurrentSelectStudent(stu: StudentsCorrect?) {
        // Null is accepted, and submit then returns without a request.
        selectStudentCorrect = stu
    }

    /**
     * 设置提交图片列表
     */
    fun setSubmitImageList(list: List<String>) {
        submitImageList.clear()
        submitImageList.addAll(list)
    }

    /**
     * 移除指定的提交图片
     */
    fun removeSubmitImage(url: String) {
        // Removes only the first matching entry.
        submitImageList.remove(url)
    }

    /**
     * 清空提交图片列表
     */
    fun clearSubmitImages() {
        submitImageList.clear()
    }

    fun getCurrentSelectCorrect(): StudentsCorrect? {
        return selectStudentCorrect
    }

    /**
     * 是否只剩一个未提交的学生（最后一个）
     */
    fun isLastUnCorrectStudent(): Boolean {
        // With no status loaded yet, this reports true.
        val result = _studentsCorrectStatusResult.value ?: return true
        // 只统计未提交的学生数量
        val unCorrectCount = result.students.filter { student ->
            student.correctionStatus == CorrectionStatus.NOT_SUBMITTED
        }.size
        // Zero also counts. Statuses [NOT_SUBMITTED, submitted, submitted] give 1, so the result
        // is true.
        return unCorrectCount <= 1
    }

    /**
     * Set only through setSelectHomework, and never cleared inside this class.
     */
    private var selectHomework: HomeworkEntity? = null
    private var selectStudentCorrect: StudentsCorrect? = null

    fun getSelectHomework(): HomeworkEntity? {
        return selectHomework
    }

    fun setSelectHomework(entity: HomeworkEntity) {
        selectHomework = entity
    }

}
