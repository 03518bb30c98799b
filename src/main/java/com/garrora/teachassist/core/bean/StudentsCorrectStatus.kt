/*
 * Wraps a list of StudentsCorrect entries in a single object.
 */
package com.garrora.teachassist.core.bean

data class StudentsCorrectStatus(
    val students: List<StudentsCorrect>
)
