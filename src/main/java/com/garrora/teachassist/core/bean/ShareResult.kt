/*
 * Holds only an integer code as the result of a share.
 */
package com.garrora.teachassist.core.bean

data class ShareResult(
    val code :Int
)
