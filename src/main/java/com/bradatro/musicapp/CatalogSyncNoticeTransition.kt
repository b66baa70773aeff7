/*
 * Transition for animated String content. The incoming notice fades in over 180 ms while the
 * outgoing one fades out over 120 ms, and both start together.
 */
package com.bradatro.musicapp

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween

internal object CatalogSyncNoticeTransition : (AnimatedContentTransitionScope<String>) -> ContentTransform {
    /**
     * Because the fades start together, the old text is gone 60 ms before the new text reaches
     * full opacity.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<String>): ContentTransform =
        fadeIn(
            animationSpec = tween(180),
        ) togetherWith fadeOut(animationSpec = tween(120))
}
