/*
 * Keeps a process-wide, size-bounded, in-memory text log for a bug-report session, with every read
 * and write of its state guarded by one lock. `start` clears earlier entries, turns recording on
 * and logs a first event carrying the metadata; `stop` turns recording off but keeps the entries.
 * Calls to `event` outside that window are ignored. Each accepted event becomes one timestamped
 * line with masked details, and `trimLocked` evicts the oldest lines to stay within the limits.
 * `snapshot` joins the retained lines for export.
 */
package com.bradatro.musicapp.bugreport

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object BugReportLog {
    private const val MAX_ENTRIES = 240
    private const val MAX_ENTRY_CHARS = 900
    private const val MAX_TOTAL_CHARS = 64 * 1024
    private val lock = Any()
    private val entries = ArrayDeque<String>()
    private var enabled = false

    fun start(metadata: Map<String, String> = emptyMap()) {
        synchronized(lock) {
            entries.clear()
            enabled = true
        }
        // Runs after the lock is released, so it takes the lock again through `event`.
        event(category = "report", message = "session_started", details = metadata)
    }

    fun stop() {
        synchronized(lock) { enabled = false }
    }

    fun isActive(): Boolean = synchronized(lock) { enabled }

    fun event(category: String, message: String, details: Map<String, String> = emptyMap()) {
        synchronized(lock) {
            if (!enabled) return
            val detailText = details.entries
                .sortedBy { it.key }
                .joinToString(" ") { (key, value) ->
                    val safeValue = if (isSecretKey(key)) "[redacted]" else sanitize(value).take(240)
                    "${sanitize(key).take(40)}=$safeValue"
                }
                .takeIf { it.isNotBlank() }
            val suffix = detailText?.let { " | $it" }.orEmpty()
            // The message is shortened to leave room for the suffix. For example, a 100-character
            // suffix leaves up to 800 characters for the message.
            val entry = "${utcTimestamp()} ${sanitize(category).take(40)} ${sanitize(message).take((MAX_ENTRY_CHARS - suffix.length).coerceAtLeast(0))}$suffix"
            // The timestamp and category can still push the line past 900 characters. In that case
            // the end of the line, including the suffix, is cut.
            entries.addLast(entry.take(MAX_ENTRY_CHARS))
            trimLocked()
        }
    }

    fun snapshot(): String = synchronized(lock) {
        // The joined text includes newlines, so `takeLast` can cut the oldest line partway
        // through.
        entries.joinToString("\n").takeLast(MAX_TOTAL_CHARS)
    }

    internal fun resetForTest() {
        synchronized(lock) {
            enabled = false
            entries.clear()
        }
    }

    // Flattens whitespace and masks query strings, bearer tokens, credential pairs and e-mail addresses.
    internal fun sanitize(raw: String): String {
        var value = raw
            .replace(Regex("[\\r\\n\\t]+"), " ")
            .replace(Regex("(?i)(https?://[^\\s?]+)\\?[^\\s]+"), "$1?[redacted]")
            .replace(Regex("(?i)bearer\\s+[a-z0-9._~+/-]+=*"), "Bearer [redacted]")
            .replace(
                Regex("(?i)(password|passwd|token|access_token|refresh_token|cookie|session|secret|authorization)\\s*[:=]\\s*[^,;\\s}]+"),
                "$1=[redacted]",
            )
            .replace(
                Regex("(?i)\\\"(password|passwd|token|access_token|refresh_token|cookie|session|secret|authorization)\\\"\\s*:\\s*\\\"[^\\\"]*\\\""),
                "\"$1\":\"[redacted]\"",
            )
            .replace(Regex("(?i)([a-z0-9._%+-])[a-z0-9._%+-]*@([a-z0-9.-]+\\.[a-z]{2,})"), "$1***@$2")
        // Truncation happens before the trim, so the result can end up shorter than 900
        // characters.
        if (value.length > MAX_ENTRY_CHARS) value = value.take(MAX_ENTRY_CHARS)
        return value.trim()
    }

    // Drops the oldest entries until both the count and the total size limits hold, keeping at least one.
    private fun trimLocked() {
        while (entries.size > MAX_ENTRIES) entries.removeFirst()
        var total = entries.sumOf { it.length }
        while (total > MAX_TOTAL_CHARS && entries.size > 1) {
            total -= entries.removeFirst().length
        }
    }

    private fun isSecretKey(key: String): Boolean {
        val normalized = key.trim().lowercase()
        // Only exact names match after trimming and lowercasing. "Token " matches, but
        // "auth_token" does not.
        return normalized in setOf(
            "password",
            "passwd",
            "token",
            "access_token",
            "refresh_token",
            "cookie",
            "session",
            "secret",
            "authorization",
        )
    }

    /**
     * Builds a new formatter on each call and writes UTC time with milliseconds.
     */
    private fun utcTimestamp(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
}
