/*
 * Sends a track's new title, artist and optional filename to the API. It then passes the returned
 * track's links through absolutizeUrl with baseUrl before handing the update back.
 */
package com.bradatro.musicapp.data

internal suspend fun MusicRepository.updateTrackMetadataCall(
    api: MusicApi,
    baseUrl: String,
    scope: String,
    relativePath: String,
    title: String,
    artist: String,
    filename: String?
): MusicTrackMetadataUpdate {
    // Copies the track with its url, audioUrl and thumbnailUrl each run through absolutizeUrl;
    // Kotlin's copy keeps every other field.
    fun contextualTrack(track: MusicTrack): MusicTrack =
        track.copy(
            url = absolutizeUrl(track.url, baseUrl),
            audioUrl = absolutizeUrl(track.audioUrl, baseUrl),
            thumbnailUrl = absolutizeUrl(track.thumbnailUrl, baseUrl),
        )
    val update = api.updateTrackMetadata(scope, relativePath, title, artist, filename)
    // Only the nested track is replaced; the update's other fields stay as the API returned them.
    return update.copy(track = contextualTrack(update.track))
}
