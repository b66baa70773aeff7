package com.bradatro.musicapp.data

/**
 * Výsledek publikování hudby: počty složek a souborů a seznam chyb.
 */
data class MusicPublishResult(
    val folders: Int,
    val filesCopied: Int,
    val filesSkipped: Int,
    val updated: Int,
    val errors: List<String>
)
