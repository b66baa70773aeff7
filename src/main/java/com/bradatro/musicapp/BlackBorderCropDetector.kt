/*
 * Finds near-black bars along the edges of a row-major ARGB pixel array and returns the rectangle
 * left inside them. detect derives scan limits from the image size. It then counts qualifying rows
 * from the top and bottom, and qualifying columns from each side. A pair of opposite edges is
 * trimmed only when both edges reach the minimum and still leave pixels between them.
 */
package com.bradatro.musicapp

import android.graphics.Color
import kotlin.math.roundToInt

object BlackBorderCropDetector {
    private const val BLACK_CHANNEL_MAX = 28
    private const val REQUIRED_BLACK_RATIO = 0.92
    private const val MAX_BORDER_FRACTION = 0.25
    private const val MIN_BORDER_FRACTION = 0.015

    fun detect(width: Int, height: Int, pixels: IntArray): BlackBorderCropBounds {
        require(width > 0 && height > 0 && pixels.size >= width * height)

        // Example: a height of 1000 gives maxRows 250 and minRows 15; a height of 40 gives maxRows
        // 10 and minRows 2, because 0.6 rounds to 1 and is raised to 2.
        val maxRows = (height * MAX_BORDER_FRACTION).roundToInt().coerceAtLeast(1)
        val maxColumns = (width * MAX_BORDER_FRACTION).roundToInt().coerceAtLeast(1)
        val minRows = (height * MIN_BORDER_FRACTION).roundToInt().coerceAtLeast(2)
        val minColumns = (width * MIN_BORDER_FRACTION).roundToInt().coerceAtLeast(2)

        val top = scanRows(width, height, pixels, fromTop = true, maxRows = maxRows)
        val bottom = scanRows(width, height, pixels, fromTop = false, maxRows = maxRows)
        val left = scanColumns(width, height, pixels, fromLeft = true, maxColumns = maxColumns)
        val right = scanColumns(width, height, pixels, fromLeft = false, maxColumns = maxColumns)

        // Both edges must qualify, so a bar on one side alone is never cropped, and the sum check
        // keeps the result non-empty.
        val cropVertical = top >= minRows && bottom >= minRows && top + bottom < height
        val cropHorizontal = left >= minColumns && right >= minColumns && left + right < width
        return BlackBorderCropBounds(
            left = if (cropHorizontal) left else 0,
            top = if (cropVertical) top else 0,
            right = width - (if (cropHorizontal) right else 0),
            bottom = height - (if (cropVertical) bottom else 0),
        )
    }

    private fun scanRows(
        width: Int,
        height: Int,
        pixels: IntArray,
        fromTop: Boolean,
        maxRows: Int,
    ): Int {
        var count = 0
        // Counting stops at the first row under 92% near-black, so only an unbroken run starting
        // at the edge counts.
        while (count < maxRows) {
            val row = if (fromTop) count else height - 1 - count
            var blackCount = 0
            for (x in 0 until width) {
                if (pixels[row * width + x].isNearBlack()) blackCount++
            }
            if (blackCount.toDouble() / width.toDouble() < REQUIRED_BLACK_RATIO) break
            count++
        }
        return count
    }

    private fun scanColumns(
        width: Int,
        height: Int,
        pixels: IntArray,
        fromLeft: Boolean,
        maxColumns: Int,
    ): Int {
        var count = 0
        while (count < maxColumns) {
            val column = if (fromLeft) count else width - 1 - count
            var blackCount = 0
            for (y in 0 until height) {
                if (pixels[y * width + column].isNearBlack()) blackCount++
            }
            if (blackCount.toDouble() / height.toDouble() < REQUIRED_BLACK_RATIO) break
            count++
        }
        return count
    }

    /**
     * A pixel counts as near-black when red, green and blue are each at most 28; alpha is not
     * checked.
     */
    private fun Int.isNearBlack(): Boolean =
        Color.red(this) <= BLACK_CHANNEL_MAX &&
            Color.green(this) <= BLACK_CHANNEL_MAX &&
            Color.blue(this) <= BLACK_CHANNEL_MAX
}

/** Crop rectangle in pixels: right and bottom are exclusive. */
data class BlackBorderCropBounds(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    val width get() = right - left
    val height get() = bottom - top
}
