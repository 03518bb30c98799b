package com.garrora.teachassist.core.bean

/**
 * One page of homeworks; total is the count over all pages.
 */
data class HomeworkListResult(
    val total: Int = 0,
    val list: List<HomeworkEntity> = emptyList()
)
