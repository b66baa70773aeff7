/*
 * Holds a scope, optional path, event type, numeric event value and optional source, and when
 * invoked passes all five to sendMusicAiFeedback. Null path or source values are forwarded as
 * null.
 */
package com.bradatro.musicapp.data

private class SendMusicAiFeedbackCall(
    private val scope: String,
    private val path: String?,
    private val eventType: String,
    private val eventValue: Double,
    private val source: String?,
) : suspend (MusicApi, String) -> Boolean {
    override suspend fun invoke(api: MusicApi, baseUrl: String): Boolean = api.sendMusicAiFeedback(
        scope = scope,
        path = path,
        eventType = eventType,
        eventValue = eventValue,
        source = source,
    )
}
