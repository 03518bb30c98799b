/*
 * Carries the OCR text boxes together with image height, width and rotation.
 */
package com.garrora.teachassist.core.bean

data class OcrResult(
    val single: List<PosBean>,
    val height: Int,
    val width: Int,
    val rotate: Int,
)
