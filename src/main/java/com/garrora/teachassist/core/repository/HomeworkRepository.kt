/*
 * Turns callback-based network requests for homework, correction, teacher and class data into
 * suspend functions that return a Kotlin Result. Each method builds a parameter map, asks NetApi
 * for a call, and hands that call to NetworkHelper.executeRequest along with a callback and the
 * class to decode into. The callback resumes the suspended coroutine once: onSuccess with the
 * decoded data becomes Result.success, and onError's message becomes Result.failure. Teacher and
 * class lookups go through proxyRequest, passing a method and path rather than a dedicated
 * endpoint. The class keeps no state apart from the injected NetApi.
 */
package com.garrora.teachassist.core.repository

import com.garrora.teachassist.core.bean.ClassInfo
import com.garrora.teachassist.core.bean.ClassInfoList
import com.garrora.teachassist.core.bean.CorrectCheckResult
import com.garrora.teachassist.core.bean.HomeworkListResult
import com.garrora.teachassist.core.bean.StudentsCorrectStatus
import com.garrora.teachassist.core.bean.TeacherInfo
import com.garrora.teachassist.core.bean.UploadBean
import com.garrora.teachassist.core.net.NetworkCallback
import com.garrora.teachassist.core.net.NetworkHelper
import com.garrora.teachassist.core.request.NetApi
import com.google.gson.JsonParser
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

class HomeworkRepository(private val netApi: NetApi) {

    // 上传文件方法
    suspend fun uploadFile(file: File): Result<UploadBean> = suspendCancellableCoroutine { continuation ->
        // 先判断文件是否存在
        if (!file.exists()) {
            // A missing file resumes with an exception rather than a Result.failure, so the
            // caller's suspend call throws instead of returning a failed Result.
            continuation.resumeWithException(IllegalArgumentException("文件不存在: ${file.path}"))
            return@suspendCancellableCoroutine
        }
        val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
        // 创建 MultipartBody.Part
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        val call = netApi.uploadFile(body)
        NetworkHelper.executeRequest(call, object : NetworkCallback<UploadBean> {
            override fun onSuccess(data: UploadBean?) {
                // A successful response with a null body is still reported as a failure, so
                // callers can rely on a non-null UploadBean inside Result.success.
                data?.let {
                    continuation.resume(Result.success(it))
                } ?: continuation.resume(Result.failure(Exception("返回数据为空")))
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, UploadBean::class.java)
    }

    // 检查图片方法
    suspend fun checkImage(imgUrl: String): Result<CorrectCheckResult> = suspendCancellableCoroutine { continuation ->
        val call = netApi.correctCheck(mapOf("imgUrl" to imgUrl))
        // Same pattern as uploadFile: decoded data becomes success, and a null body or error
        // message becomes failure.
        NetworkHelper.executeRequest(call, object : NetworkCallback<CorrectCheckResult> {
            override fun onSuccess(data: CorrectCheckResult?) {
                data?.let {
                    continuation.resume(Result.success(it))
                } ?: continuation.resume(Result.failure(Exception("返回数据为空")))
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, CorrectCheckResult::class.java)
    }
    // 提交批改
    suspend fun submitCorrect(
        hwId: String,           // 作业ID
        studentId: String,      // 学生ID
        imageUrls: List<String> // 图片URL列表
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        val params = mutableMapOf<String, Any>()
        // The map is typed Any so the string IDs and the URL list can share one request body.
        params["hwId"] = hwId
        params["studentId"] = studentId
        params["imageUrls"] = imageUrls
        val call = netApi.submitCorrect(params)
        NetworkHelper.executeRequest(call, object : NetworkCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // The response data is ignored, so any onSuccess call counts as success, including
                // one with a null body.
                continuation.resume(Result.success(Unit))
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, Any::class.java)
    }

    /**
     * Sends only hwId, and treats a null decoded status as a failure.
     */
    suspend fun getStudentsCorrectStatus(hwId: String): Result<StudentsCorrectStatus> = suspendCancellableCoroutine { continuation ->
        val params = mapOf(
            "hwId" to hwId
        )
        val call = netApi.getStudentsCorrectStatus(params)
        NetworkHelper.executeRequest(call, object : NetworkCallback<StudentsCorrectStatus> {
            override fun onSuccess(data: StudentsCorrectStatus?) {
                data?.let {
                    continuation.resume(Result.success(it))
                } ?: continuation.resume(Result.failure(Exception("返回数据为空")))
            }

            override fun onError(message: String) {
                // 统一封装错误信息
                continuation.resume(Result.failure(Exception(message)))
            }
        }, StudentsCorrectStatus::class.java)
    }

    /**
     * Defaults request the first page of 10 items when no arguments are given.
     */
    suspend fun queryHomeworkList(
        pageSize: Int = 10,
        pageNum: Int = 1,
        classId: String? = null
    ): Result<HomeworkListResult> = suspendCancellableCoroutine { continuation ->
        // 构建请求参数，按需传递，未传递的参数将不会包含在请求体中
        val requestBody = mutableMapOf<String, Any?>(
            "pageSize" to pageSize,
            "pageNum" to pageNum
        )
        // A null classId is left out of the map entirely rather than sent as null. For example,
        // queryHomeworkList() sends {pageSize: 10, pageNum: 1}, while queryHomeworkList(classId =
        // "c1") adds classId: "c1".
        classId?.let {
            requestBody["classId"] = it
        }

        // Uses the same searchHomework endpoint as searchHomework(name), differing only in the
        // parameters sent.
        val call = netApi.searchHomework(requestBody)
        NetworkHelper.executeRequest(call, object : NetworkCallback<HomeworkListResult> {
            override fun onSuccess(data: HomeworkListResult?) {
                data?.let {
                    continuation.resume(Result.success(it))
                } ?: continuation.resume(Result.failure(Exception("返回数据为空")))
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, HomeworkListResult::class.java)
    }

    // 获取教师信息
    suspend fun getUserInfo(): Result<TeacherInfo> = suspendCancellableCoroutine { continuation ->
        val call = netApi.proxyRequest(mutableMapOf("method" to "POST", "path" to "/api/user/info"))
        // The proxied request carries only a method and a path, with no body, and the response is
        // decoded as TeacherInfo.
        NetworkHelper.executeRequest(call, object : NetworkCallback<TeacherInfo?> {
            override fun onSuccess(data: TeacherInfo?) {
                data?.let {
                    continuation.resume(Result.success(it))
                } ?: continuation.resume(Result.failure(Exception("返回数据为空")))
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, TeacherInfo::class.java)
    }

    // 获取班级信息
    suspend fun getClassInfo(classId: String): Result<ClassInfo> = suspendCancellableCoroutine { continuation ->
        val params = mapOf("classId" to classId)
        // The class query is nested under the "body" key, so the proxy receives the target method,
        // path and payload in one map.
        val bodyObj = mutableMapOf("method" to "POST", "path" to "/api/sch/classInfo/selectClassInfoList", "body" to params)
        val call = netApi.proxyRequest(bodyObj)
        // The response is decoded as ClassInfoList even though the method returns a single
        // ClassInfo.
        NetworkHelper.executeRequest(call, object : NetworkCallback<ClassInfoList?> {
            override fun onSuccess(data: ClassInfoList?) {
                // Only the first entry of the list is returned. An empty or null list is returned as
                // Result.failure.
                if (data != null && data.classInfoList.isNotEmpty()) {
                    continuation.resume(Result.success(data.classInfoList[0]))
                } else {
                    continuation.resume(Result.failure(IllegalStateException("班级信息列表为空")))
                }
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, ClassInfoList::class.java)
    }

    // 按名称查询作业
    suspend fun searchHomework(name: String): Result<HomeworkListResult> = suspendCancellableCoroutine { continuation ->
        val params = mutableMapOf("name" to name)
        // Only the name is sent, with no pageSize or pageNum, unlike queryHomeworkList.
        val call = netApi.searchHomework(params)
        NetworkHelper.executeRequest(call, object : NetworkCallback<HomeworkListResult?> {
            override fun onSuccess(data: HomeworkListResult?) {
                data?.let { continuation.resume(Result.success(it)) }
                    ?: continuation.resume(Result.failure(Exception("返回数据为空")))
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, HomeworkListResult::class.java)
    }

    /**
     * serverData is an optional JSON string, and only its serverParams object is forwarded, as
     * requirements.
     */
    suspend fun submitEssay(imageUrls: List<String>, serverData: String?): Result<Unit> = suspendCancellableCoroutine { continuation ->
        val bodyMap = mutableMapOf<String, Any>()
        bodyMap["imageUrls"] = imageUrls

        // When serverData is null, the request body holds imageUrls alone.
        if (serverData != null) {
            try {
                // serverData 示例：{"serverParams":{...}}
                val rootJson = JSONObject(serverData)
                // A JSON object without a serverParams key is accepted, and requirements is then
                // left out of the body.
                if (rootJson.has("serverParams")) {
                    val serverParamsJson = rootJson.getJSONObject("serverParams")
                    // 构建 body.requirements 的数据结构
                    val requirementsMap = mutableMapOf<String, Any>()
                    // Values are copied as Gson elements, so nested objects and arrays are sent as JSON.
                    val requirementsJson = JsonParser.parseString(serverParamsJson.toString()).asJsonObject
                    // Keys come from the org.json object, but each value is taken from the Gson
                    // copy. For example, {"serverParams":{"a":1,"b":{"c":2}}} yields requirements
                    // {a: 1, b: {"c":2}}, with b kept as a nested JSON object.
                    serverParamsJson.keys().forEach { key ->
                        requirementsMap[key] = requirementsJson.get(key)
                    }
                    bodyMap["requirements"] = requirementsMap
                }
            } catch (e: Exception) {
                // Malformed serverData, or a serverParams value that is not an object, ends the
                // call with a failure before any request is made. The return keeps the code from
                // also sending the request.
                continuation.resume(Result.failure(Exception("解析返回数据失败: ${e.message}")))
                return@suspendCancellableCoroutine
            }
        }

        // Both submitEssay and submitCorrect report success without reading the response body.
        val call = netApi.submitEssay(bodyMap)
        NetworkHelper.executeRequest(call, object : NetworkCallback<Any?> {
            override fun onSuccess(data: Any?) {
                continuation.resume(Result.success(Unit))
            }
            override fun onError(message: String) {
                continuation.resume(Result.failure(Exception(message)))
            }
        }, Any::class.java)
    }

}
