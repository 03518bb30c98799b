/*
 * Failures come from three places: a non-200 status or missing body, a code other than 0, or any
 * exception while reading or parsing. Each one sets the error text that replaces the data in the
 * single posted callback.
 */
package com.garrora.teachassist.core.net

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a NetApi call and unwraps the server's envelope {"code": 0, "message": "...", "data": ...}.
 * code 0 is success and data (possibly null) is parsed into clazz; anything else is an error.
 * The callback always runs on the main thread.
 */
object NetworkHelper {
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> executeRequest(call: Call<ResponseBody>, callback: NetworkCallback<T>, clazz: Class<out T>) {
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                var error: String? = null
                var data: T? = null
                try {
                    val body = response.body()?.string()
                    // Any status other than 200, including other 2xx codes, counts as failure.
                    if (response.code() != 200 || body == null) {
                        error = "请求失败(${response.code()})"
                    } else {
                        val root = JsonParser.parseString(body).asJsonObject
                        val element = root.get("data")
                        // An absent code is null, which also differs from 0, so it is an error.
                        // For example, {"code":5,"message":""} yields the generic failure text.
                        if (root.get("code")?.asInt != 0) {
                            val message = root.get("message")?.takeIf { !it.isJsonNull }?.asString
                            error = if (message.isNullOrEmpty()) "请求失败" else message
                        } else if (element != null && !element.isJsonNull) {
                            data = gson.fromJson(element, clazz)
                        }
                    }
                } catch (e: Exception) {
                    // Covers a body that is not a JSON object, a non-numeric or null code, a
                    // non-string message, and data that does not fit clazz.
                    error = "数据解析失败"
                }
                // Copied into vals so the posted lambda can smart-cast err to non-null.
                val err = error
                val result = data
                mainHandler.post { if (err != null) callback.onError(err) else callback.onSuccess(result) }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mainHandler.post { callback.onError(t.message ?: "网络请求失败") }
            }
        })
    }
}
