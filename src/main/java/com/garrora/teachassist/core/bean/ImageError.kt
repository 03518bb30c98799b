package com.garrora.teachassist.core.bean

/**
 * Why a photo was rejected: ILLEGAL content, or not recognisable (or not checked at all).
 */
enum class ImageError {
    ILLEGAL, UNRECOGNIZED
}
