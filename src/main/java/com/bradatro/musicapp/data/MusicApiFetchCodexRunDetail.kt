/*
 * Loads the detail of one Codex run for an admin view. The run id is format-checked and then
 * fetched with a blocking GET on the IO dispatcher. The JSON reply is mapped into a CodexRunDetail
 * holding the run, its interactions and a terminal log, while non-2xx and unparsable replies are
 * turned into errors by apiErrorMessage and parseJsonObjectOrThrow.
 */
package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun MusicApi.fetchCodexRunDetail(runId: String): CodexRunDetail = withContext(Dispatchers.IO) {
    // Only eight digits, a T, six digits and a Z pass, so the id cannot add path segments to the
    // URL; anything else throws IllegalArgumentException before any request is made.
    require(runId.matches(Regex("""\d{8}T\d{6}Z"""))) { "invalid_codex_run_id" }
    val request = Request.Builder()
        .url(buildUrl("/music-ai/admin/codex/runs/$runId"))
        .get()
        .header("Accept", "application/json")
        .build()
    client.newCall(request).execute().use { response ->
        val raw = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            throw ApiException(response.code, apiErrorMessage(response.code, raw, "codex_run_load_failed"))
        }
        val root = parseJsonObjectOrThrow(response.code, raw)
        // Unlike the download calls, a missing "ok" counts as failure here.
        if (!root.optBoolean("ok", false)) {
            throw ApiException(response.code, root.optString("error", "codex_run_load_failed"))
        }
        val interactionsList = root.optJSONArray("interactions") ?: JSONArray()
        // Entries that are not objects are skipped, and text and output each keep only their first
        // 8,000 characters.
        val interactions = (0 until interactionsList.length()).mapNotNull { index ->
            interactionsList.optJSONObject(index)?.let { item ->
                CodexInteraction(
                    kind = item.optString("kind", ""),
                    title = item.optString("title", ""),
                    text = item.optString("text", "").take(8_000),
                    output = item.optString("output", "").take(8_000),
                    usage = item.optJSONObject("usage")?.let(::parseCodexUsage),
                )
            }
        }
        // A missing "run" is parsed from an empty object rather than failing.
        CodexRunDetail(
            run = parseCodexRun(root.optJSONObject("run") ?: JSONObject()),
            interactions = interactions,
            terminalLog = root.optString("terminal_log", "").takeLast(20_000),
        )
    }
}
