/*
 * Fixed string tags for the closed-set, homework and essay-correction sources.
 */
package com.garrora.teachassist.core.constants

/**
 * 作业标识
 */
object PageFrom {
    //闭卷作文来源
    const val CLOSED_SET = "closedSet"

    const val HOMEWORK = "homework"

    const val CHINESE_ESSAY_CORRECTION = "chineseEssayCorrection"
}
