/*
 * One homework: id, name, an int type code and a list of classes.
 */
package com.garrora.teachassist.core.bean

data class HomeworkEntity(
    val hwId: String = "",
    val name: String = "",
    val hwType: Int = 0,
    val classList: List<ClassInfo> = emptyList()
)
