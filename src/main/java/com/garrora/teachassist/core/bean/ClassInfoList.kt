/*
 * Wraps a list of ClassInfo, empty by default.
 */
package com.garrora.teachassist.core.bean

data class ClassInfoList(
    val classInfoList: List<ClassInfo> = emptyList()
)
