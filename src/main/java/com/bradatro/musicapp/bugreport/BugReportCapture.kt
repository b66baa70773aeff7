/*
 * Grabs the window into a bitmap, shrinks oversized images and writes a PNG, returning the file or
 * any thrown failure as a Result. The pre-26 draw is forced onto the main thread, while scaling,
 * encoding and recycling of both bitmaps run on the IO dispatcher.
 */
package com.bradatro.musicapp.bugreport

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

private const val MAX_SCREENSHOT_EDGE = 1920

/**
 * Captures the Activity window into a PNG at [output], using PixelCopy on API 26+ and a
 * direct draw of the decor view otherwise. The image is scaled down to at most
 * [MAX_SCREENSHOT_EDGE] pixels on its longest edge.
 */
suspend fun captureBugReportScreenshot(activity: Activity, output: File): Result<File> = runCatching {
    val view = activity.window.decorView
    // Sizes are raised to at least 1 because a bitmap cannot be created at zero size, as with a
    // view not yet laid out.
    val bitmap = Bitmap.createBitmap(
        view.width.coerceAtLeast(1),
        view.height.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888,
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val result = suspendCancellableCoroutine<Int> { cont ->
            PixelCopy.request(
                activity.window,
                bitmap,
                { value -> if (cont.isActive) cont.resume(value) },
                Handler(Looper.getMainLooper()),
            )
        }
        // Any non-success code fails the Result, with the code number in the message.
        check(result == PixelCopy.SUCCESS) { "pixel_copy_$result" }
    } else {
        withContext(Dispatchers.Main.immediate) {
            view.draw(Canvas(bitmap))
        }
    }
    withContext(Dispatchers.IO) {
        output.parentFile?.mkdirs()
        val scaled = scaleForReport(bitmap)
        try {
            FileOutputStream(output).use { stream ->
                check(scaled.compress(Bitmap.CompressFormat.PNG, 100, stream)) { "png_encode_failed" }
            }
        } finally {
            // Recycles the scaled copy only when it is a separate bitmap, then the source, even if
            // encoding threw.
            if (scaled !== bitmap) scaled.recycle()
            bitmap.recycle()
        }
    }
    output
}

private fun scaleForReport(source: Bitmap): Bitmap {
    val longestEdge = maxOf(source.width, source.height)
    if (longestEdge <= MAX_SCREENSHOT_EDGE) return source
    // For example, a 1080x2400 capture gives a ratio of 0.8 and is scaled to 864x1920.
    val ratio = MAX_SCREENSHOT_EDGE.toFloat() / longestEdge.toFloat()
    return Bitmap.createScaledBitmap(
        source,
        (source.width * ratio).toInt().coerceAtLeast(1),
        (source.height * ratio).toInt().coerceAtLeast(1),
        true,
    )
}
