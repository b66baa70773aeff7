/*
 * Writes JSON as UTF-8 to an AtomicFile; on any failure the partial write is discarded through
 * failWrite and the error is rethrown.
 */
package com.bradatro.musicapp.upload

import android.util.AtomicFile
import kotlin.text.Charsets
import org.json.JSONObject

internal fun AtomicFile.writeJson(obj: JSONObject) {
    val stream = startWrite()
    try {
        stream.write(obj.toString().toByteArray(Charsets.UTF_8))
        stream.flush()
        finishWrite(stream)
    } catch (error: Throwable) {
        failWrite(stream)
        throw error
    }
}
