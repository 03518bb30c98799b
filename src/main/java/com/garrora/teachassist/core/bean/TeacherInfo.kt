/*
 * Wraps a SchoolUserInfo, which in turn holds the TeacherDetail.
 */
package com.garrora.teachassist.core.bean

data class TeacherInfo(
    val schoolUserInfo: SchoolUserInfo
)
