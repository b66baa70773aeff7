/*
 * Builds the background download queue for a direct-link dialog by merging downloads tracked
 * locally with active jobs from server history. Local entries come first and take their titles
 * from the resolution and their progress from the live map. Server jobs are added after them
 * unless their key matches a local one. Both sides are compared as plain strings, so the duplicate
 * check only works when their keys match.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicDownloadHistoryItem
import com.bradatro.musicapp.data.MusicInternetItem
import com.bradatro.musicapp.data.MusicInternetResolution
import java.util.Locale

/**
 * Returns true only when no URL is downloading, so an empty set lets the dialog reset.
 */
fun shouldResetDirectLinkDialog(downloadingUrls: Set<String>): Boolean {
    return downloadingUrls.isEmpty()
}

fun backgroundDownloadQueueItems(
    resolution: MusicInternetResolution?,
    downloadingUrls: Set<String>,
    progress: Map<String, OnlineDownloadProgress>,
    historyItems: List<MusicDownloadHistoryItem> = emptyList()
): List<BackgroundDownloadQueueItem> {
    // associateBy keeps the last item for a repeated key, so that later item supplies the title.
    val itemsByKey = resolution?.items.orEmpty().associateBy { directLinkItemKey(it) }
    // Keys of resolved items come first, in resolution order, then any other active URLs.
    val orderedKeys = buildList {
        resolution?.items.orEmpty().forEach { item ->
            val key = directLinkItemKey(item)
            // The check on this also drops a key that appears twice in the resolution.
            if (key in downloadingUrls && key !in this) add(key)
        }
        downloadingUrls.forEach { key -> if (key !in this) add(key) }
    }
    val localQueueItems = orderedKeys.map { key ->
        val item = itemsByKey[key]
        val live = progress[key]
        // A missing or blank message falls back to the queued text, and because that text contains
        // cola the entry is marked queued.
        val subtitle = live?.message.orEmpty().ifBlank { "En cola…" }
        BackgroundDownloadQueueItem(
            sourceKey = key,
            title = item?.title.orEmpty().ifBlank { item?.filenameSuggestion.orEmpty() }.ifBlank { "Descarga en curso" },
            message = subtitle,
            percent = (live?.percent ?: 0).coerceIn(0, 100),
            queued = subtitle.contains("cola", ignoreCase = true)
        )
    }
    val localKeys = localQueueItems.map { it.sourceKey }.toSet()
    val serverQueueItems = historyItems
        .asSequence()
        .filter { it.isActiveDownload() }
        .map { item ->
            val normalized = internetSourceIdentity("", item.sourceUrl)
            BackgroundDownloadQueueItem(
                sourceKey = normalized.ifBlank { item.sourceUrl.trim() }.ifBlank { "job:${item.jobId.ifBlank { item.id.toString() }}" },
                title = item.displayTitle.ifBlank { "Descarga en curso" },
                message = item.message.ifBlank { if (item.isQueuedDownload()) "En cola…" else "Descargando…" },
                percent = item.progress.toInt().coerceIn(0, 100),
                queued = item.isQueuedDownload()
            )
        }
        .filterNot { candidate -> candidate.sourceKey in localKeys }
        .toList()
    return localQueueItems + serverQueueItems
}

fun MusicDownloadHistoryItem.isActiveDownload(): Boolean {
    // The status is trimmed and lowercased with Locale.ROOT, so " Running " still counts as
    // active.
    return status.trim().lowercase(Locale.ROOT) in setOf(
        "queued",
        "pending",
        "running",
        "processing",
        "downloading",
        "processing_metadata"
    )
}

private fun MusicDownloadHistoryItem.isQueuedDownload(): Boolean {
    // Only queued and pending count as waiting, and both are also active statuses.
    return status.trim().lowercase(Locale.ROOT) in setOf("queued", "pending")
}

private fun directLinkItemKey(item: MusicInternetItem): String {
    // Falls back to the trimmed webpage URL when the source identity is blank.
    return internetSourceIdentity(item).ifBlank { item.webpageUrl.trim() }
}
