/*
 * Holds a student's id, name and status, and correctionStatus converts the status on every read.
 */
package com.garrora.teachassist.core.bean

data class StudentsCorrect(
    val id: String,
    val name: String,
    val status: Int
) {
    val correctionStatus: CorrectionStatus
        get() = CorrectionStatus.fromInt(status)

}
