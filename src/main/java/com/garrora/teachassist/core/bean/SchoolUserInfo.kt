/*
 * Wraps a TeacherDetail as the school-level user info object.
 */
package com.garrora.teachassist.core.bean

data class SchoolUserInfo(
    val teacherDetail: TeacherDetail
)
