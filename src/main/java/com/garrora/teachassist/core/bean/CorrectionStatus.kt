package com.garrora.teachassist.core.bean

/**
 * A student's correction status as the server's int code.
 */
enum class CorrectionStatus(val value: Int) {
    NOT_SUBMITTED(0), // 未提交
    CORRECTING(1),    // 批改中
    COMPLETED(2),     // 已批改
    FAILED(3);        // 批改失败

    companion object {
        /** An unknown code counts as not submitted. */
        fun fromInt(value: Int): CorrectionStatus = entries.firstOrNull { it.value == value } ?: NOT_SUBMITTED
    }
}
