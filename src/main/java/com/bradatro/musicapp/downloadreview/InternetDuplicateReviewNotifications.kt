/*
 * Holds the shared intent keys and the helpers that pick which pending duplicate review to show
 * and tie notification actions to one account. reviewAccountFingerprint hashes a normalized server
 * URL and user name. reviewActionAuthorized later compares a stored fingerprint with one
 * recomputed from the current account.
 */
package com.bradatro.musicapp.downloadreview

import com.bradatro.musicapp.data.MusicDuplicateReview
import java.net.URI
import java.security.MessageDigest
import java.util.Locale

internal const val ACTION_DECIDE_DUPLICATE_REVIEW = "com.bradatro.musicapp.action.DECIDE_DUPLICATE_REVIEW"
const val ACTION_OPEN_DUPLICATE_REVIEWS = "com.bradatro.musicapp.action.OPEN_DUPLICATE_REVIEWS"
const val EXTRA_ACCOUNT_FINGERPRINT = "music_duplicate_review_account"
internal const val EXTRA_REVIEW_DECISION = "music_duplicate_review_decision"
const val EXTRA_REVIEW_ID = "music_duplicate_review_id"

/**
 * Picks the pending review with the earliest positive createdAtMs, and ties go to the smaller
 * reviewId. Zero or negative times sort last, so of times 0 and 100 the one at 100 is picked.
 */
fun nextPendingReview(reviews: List<MusicDuplicateReview>): MusicDuplicateReview? =
    reviews.asSequence()
        .filter { it.status.equals("pending", ignoreCase = true) }
        .minWithOrNull(
            compareBy<MusicDuplicateReview> { it.createdAtMs.takeIf { value -> value > 0L } ?: Long.MAX_VALUE }
                .thenBy { it.reviewId },
        )

// Hex of the first 16 bytes of SHA-256 over the normalized server and user name.
fun reviewAccountFingerprint(baseUrl: String, username: String): String {
    val server = normalizeReviewServer(baseUrl)
    val user = username.trim().lowercase(Locale.ROOT)
    // A blank server or a blank user gives an empty fingerprint instead of a hash.
    if (server.isBlank() || user.isBlank()) return ""
    val digest = MessageDigest.getInstance("SHA-256").digest("$server|$user".toByteArray(Charsets.UTF_8))
    return digest.take(16).joinToString(separator = "") { byte -> "%02x".format(byte.toInt() and 0xff) }
}

/**
 * A blank expected value never matches, so two accounts that both give the empty fingerprint are
 * not treated as the same account.
 */
fun reviewActionAuthorized(
    expectedFingerprint: String,
    currentBaseUrl: String,
    currentUsername: String,
): Boolean = expectedFingerprint.isNotBlank() && expectedFingerprint == reviewAccountFingerprint(currentBaseUrl, currentUsername)

private fun normalizeReviewServer(raw: String): String {
    val value = raw.trim().trimEnd(*charArrayOf())
    val uri = runCatching { URI(value) }.getOrNull() ?: return value.lowercase(Locale.ROOT)
    val scheme = uri.scheme.orEmpty().lowercase(Locale.ROOT)
    val host = uri.host.orEmpty().trimEnd(*charArrayOf()).lowercase(Locale.ROOT)
    // Input that can't be parsed, or that is not http or https with a host, is compared as given,
    // only lowercased.
    if (scheme !in setOf("http", "https") || host.isBlank()) return value.lowercase(Locale.ROOT)
    val portPart = if (uri.port >= 0 && !(scheme == "https" && uri.port == 443) && !(scheme == "http" && uri.port == 80)) ":${uri.port}" else ""
    return "$scheme://$host$portPart${uri.path.orEmpty().trimEnd(*charArrayOf())}"
}

internal fun isSafeOpaqueReviewId(value: String): Boolean =
    value.isNotBlank() && value.length <= 256 && value.none { it.code < 0x20 }
