package com.bradatro.musicapp.player

import android.util.Log
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Writes the first 8 MiB of each upcoming audio uri into the Media3 cache, stopping once the
 * scope is no longer active. Failures are logged and the next uri is tried.
 */
internal suspend fun CoroutineScope.prefetchUpcomingAudio(
    service: PlaybackService,
    uris: List<String>
) {
    uris.forEach { uri ->
        if (!isActive) return
        runCatching {
            CacheWriter(
                service.cacheDataSourceFactory.createDataSource(),
                DataSpec.Builder()
                    .setUri(uri)
                    .setLength(8388608L)
                    .build(),
                null,
                null
            ).cache()
        }.onFailure { error ->
            Log.d("MSO", "Jam audio prebuffer deferred uri=$uri", error)
        }
    }
}
