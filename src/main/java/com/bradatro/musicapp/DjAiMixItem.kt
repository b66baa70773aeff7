/*
 * Builds up to ten short tag labels from the AI's inferred reading of the prompt. It then renders
 * them inside a rounded, translucent surface through DjAiMixItemContent, together with the
 * generated tracks and the play callback.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.dp

import com.bradatro.musicapp.data.MusicAiGeneratedPlaylist
import com.bradatro.musicapp.data.MusicTrack

import kotlin.jvm.functions.Function3

internal class DjAiMixItem(
    private val generated: MusicAiGeneratedPlaylist,
    private val generatedTracks: List<MusicTrack>,
    private val onPlayMix: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
    ) {
        // Short summary chips describing what the AI inferred from the prompt
        val tags: MutableList<String> = ArrayList<String>()
        val inferred = generated.inferred
        // Each category is capped: one energy tag, at most two each of contexts, moods, genres and
        // excluded genres, and one voice tag. For example, three moods add only the first two.
        if (inferred.energy.isNotBlank()) tags.add("Energía " + inferred.energy)
        tags.addAll(inferred.contexts.take(2))
        tags.addAll(inferred.moods.take(2))
        tags.addAll(inferred.genres.take(2))
        // Any vocalType other than these three strings adds no tag.
        when (inferred.vocalType) {
            "mixed" -> tags.add("Voz mixta")
            "vocal" -> tags.add("Con voz")
            "instrumental" -> tags.add("Instrumental")
        }
        tags.addAll(inferred.excludedGenres.take(2).map { genre -> "Sin " + genre })
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.88f),
            tonalElevation = 3.dp
        ) {
            // toList copies the tags, so the content receives a separate read-only list rather
            // than the mutable builder.
            val snapshot = tags.toList()
            DjAiMixItemContent(
                tags = snapshot,
                generatedTracks = generatedTracks,
                generated = generated,
                onPlayMix = onPlayMix,
                inferred = inferred
            )
        }
    }

}
