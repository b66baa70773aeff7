package com.bradatro.musicapp.data

// --- Logical storage browser ---

data class StorageList(
    val scope: String,
    val path: String,
    val entries: List<StorageEntry>,
)
