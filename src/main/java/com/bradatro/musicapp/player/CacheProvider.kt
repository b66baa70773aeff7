package com.bradatro.musicapp.player

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * Provides a singleton [SimpleCache] instance shared across the app.
 */
@OptIn(UnstableApi::class)
object CacheProvider {

    private var cache: SimpleCache? = null

    /**
     * Returns (or creates) the shared [SimpleCache].
     *
     * @param context Context used to locate the cache directory.
     * @return The process-wide [SimpleCache] instance.
     */
    fun get(context: Context): SimpleCache {
        // Returns the existing instance; a new one is built only on first use or after release.
        return cache ?: run {
            val cacheDir = File(context.cacheDir, "music_cache")
            // 512 MiB, least recently used entries are evicted first
            val evictor  = LeastRecentlyUsedCacheEvictor(536870912L)
            val provider = StandaloneDatabaseProvider(context)
            SimpleCache(cacheDir, evictor, provider).also { cache = it }
        }
    }

    /**
     * Releases and discards the cache; the next [get] creates a new one.
     */
    fun release() {
        // Release errors are swallowed and the field is always cleared, so the next get builds a
        // fresh cache.
        try { cache?.release() } catch (_: Exception) {} finally { cache = null }
    }
}
