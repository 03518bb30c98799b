/*
 * Receives the outcome of a request: a result that may be null, or an error message.
 */
package com.garrora.teachassist.core.net

/**
 * 网络请求回调接口
 */
interface NetworkCallback<T> {
    fun onSuccess(data: T?)
    fun onError(message: String)
}
