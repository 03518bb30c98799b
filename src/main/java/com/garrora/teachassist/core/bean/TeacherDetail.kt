/*
 * Holds the teacher's school name, own name, grade group and class list.
 */
package com.garrora.teachassist.core.bean

data class TeacherDetail(
    val schoolName: String,
    val teacherName: String,
    val gradeGroup: Int,
    val classInfoList: List<ClassInfo>
)
