package com.garrora.teachassist.core.bean

/**
 * isComformity: the image is a recognisable homework page; inspectRes: the content passed the
 * legality check.
 */
data class CorrectCheckResult(
    val isComformity: Boolean = false,
    val inspectRes: Boolean = false
)
