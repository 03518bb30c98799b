package com.garrora.teachassist.core.utils

object RotationUtils {
    /**
     * Maps [x, y] points measured on the screen turned clockwise by [rotate] degrees back to the
     * unturned screen of screenWidth x screenHeight. The first two points are a box's opposite
     * corners, so after the mapping they are put back in left-top, right-bottom order.
     */
    fun reverseRotateScreenPoints(points: List<List<Int>>, rotate: Int, screenWidth: Int, screenHeight: Int): List<List<Int>> {
        val mapped = points.map { (x, y) ->
            when ((rotate % 360 + 360) % 360) {
                90 -> listOf(y, screenHeight - x)
                180 -> listOf(screenWidth - x, screenHeight - y)
                270 -> listOf(screenWidth - y, x)
                else -> listOf(x, y)
            }
        }.toMutableList()
        if (mapped.size >= 2) {
            val (a, b) = mapped
            mapped[0] = listOf(minOf(a[0], b[0]), minOf(a[1], b[1]))
            mapped[1] = listOf(maxOf(a[0], b[0]), maxOf(a[1], b[1]))
        }
        return mapped
    }
}
