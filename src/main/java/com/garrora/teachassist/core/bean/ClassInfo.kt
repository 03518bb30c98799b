/*
 * One class: its ids and names, each defaulting to an empty string.
 */
package com.garrora.teachassist.core.bean

data class ClassInfo(
    val classId: String = "",
    val className: String = "",
    val gradeName: String = "",
    val inviteId: String = ""
)
