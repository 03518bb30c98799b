/*
 * Declares the Retrofit endpoints the app calls. Each one is a POST that returns the raw
 * ResponseBody, so callers parse the response themselves. Apart from the multipart upload, every
 * request sends a map as its body, and the converter configured on the Retrofit instance turns
 * that map into the request body.
 */
package com.garrora.teachassist.core.request

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

@JvmSuppressWildcards // Map<String, Any?> would reach Retrofit as Map<String, ?>, which it refuses
interface NetApi {
    @Multipart
    @POST("/v1/resource/file/upload")
    fun uploadFile(@Part file: MultipartBody.Part): Call<ResponseBody>

    @POST("/v1/class/photo/automatic-box")
    fun searchQuestionBox(@Body jsonBody: Map<String, String?>?): Call<ResponseBody>

    @POST("/v1/class/correct/check")
    fun correctCheck(@Body jsonBody: Map<String, String?>?): Call<ResponseBody>

    @POST("/v1/class/correct/students")
    fun getStudentsCorrectStatus(@Body jsonBody: Map<String, String?>?): Call<ResponseBody>

    @POST("/v1/class/homework/search")
    fun searchHomework(@Body jsonBody: Map<String, Any?>?): Call<ResponseBody>

    @POST("/v1/class/homework/list")
    fun queryHomeworkList(@Body jsonBody: Map<String, Any?>?): Call<ResponseBody>

    @POST("/v1/class/correct/submit")
    fun submitCorrect(@Body jsonBody: Map<String, Any?>?): Call<ResponseBody>

    @POST("/wordscape/composition/v1/add")
    fun submitEssay(@Body jsonBody: Map<String, Any?>?): Call<ResponseBody>

    @POST("/v1/jzapp/proxy")
    fun proxyRequest(@Body jsonBody: Map<String, Any?>?): Call<ResponseBody>

}
