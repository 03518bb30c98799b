/*
 * Lets a Call run through NetworkHelper, taking the result class from the reified type of the
 * callback.
 */
package com.garrora.teachassist.core.net

import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Call 扩展，简化调用
 */
inline fun <reified T> Call<ResponseBody>.executeRequest(callback: NetworkCallback<T>) {
    NetworkHelper.executeRequest(this, callback, T::class.java)
}
