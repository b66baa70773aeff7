/*
 * Coil transformation that copies the bitmap's pixels, asks BlackBorderCropDetector for bounds,
 * and returns the input itself when nothing is trimmed, otherwise a new bitmap cut to those
 * bounds; the requested size is not used.
 */
package com.bradatro.musicapp

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

internal object BlackBorderCropTransformation : Transformation {
    override val cacheKey: String = "mso-black-border-crop-v1"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val pixels = IntArray(input.width * input.height)
        input.getPixels(pixels, 0, input.width, 0, 0, input.width, input.height)
        val bounds = BlackBorderCropDetector.detect(input.width, input.height, pixels)
        if (bounds.width == input.width && bounds.height == input.height) return input
        return Bitmap.createBitmap(input, bounds.left, bounds.top, bounds.width, bounds.height)
    }
}
