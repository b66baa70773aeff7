/*
 * Downloads the list of nodes that the music network can be reached through, along with a primary
 * base URL. fetch builds a GET query from limit and includeOffline and runs it synchronously on
 * api.client. An HTTP failure, a body that is not JSON, or a JSON "error" field each become an
 * ApiException. Otherwise the "nodes" array is filtered and mapped into MusicBootstrapNode values.
 */
package com.bradatro.musicapp.data

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class FetchNetworkBootstrapCall(
    private val limit: Int,
    private val includeOffline: Boolean,
    private val api: MusicApi,
) {
    fun fetch(): MusicBootstrapResponse {
        val params = mutableMapOf<String, String>()
        // A limit of zero or below sends no limit parameter, so the server's default applies.
        if (limit > 0) params["limit"] = limit.toString()
        if (includeOffline) params["include_offline"] = "1"
        val request = Request.Builder()
            .url(api.buildUrl("/storage/api/music/network/bootstrap", params))
            .get()
            .header("Accept", "application/json")
            .build()

        // use closes the response on every path, including when an ApiException is thrown inside
        // the block.
        api.client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                // For a non-2xx reply the raw body text is the message, and an empty or blank body
                // falls back to "request_failed".
                val message = body.ifBlank { "request_failed" }
                throw ApiException(response.code, message)
            }
            val json = try {
                JSONObject(body)
            } catch (_: Exception) {
                // An HTML page instead of JSON is reported as a login prompt
                val message = when {
                    body.contains("<html", ignoreCase = true) -> "login_required"
                    else -> "invalid_response"
                }
                throw ApiException(response.code, message)
            }
            // A 2xx reply can still report an error; it is thrown with that status, for example
            // 200 with the message from the field.
            if (json.has("error")) {
                val message = json.optString("error", "request_failed")
                throw ApiException(response.code, message)
            }

            val nodesJson = json.optJSONArray("nodes") ?: JSONArray()
            val nodes = ArrayList<MusicBootstrapNode>(nodesJson.length())
            for (i in 0 until nodesJson.length()) {
                // Entries that are not objects are skipped rather than failing the whole list.
                val entry = nodesJson.optJSONObject(i) ?: continue
                val baseUrl = entry.optString("base_url", "").trim()
                // A node without a usable base_url is dropped, so the result can be shorter than
                // the JSON array.
                if (baseUrl.isBlank()) continue
                nodes.add(
                    MusicBootstrapNode(
                        id = entry.optInt("id", 0),
                        name = entry.optString("name", ""),
                        baseUrl = baseUrl,
                        priority = entry.optInt("priority", 100),
                        online = entry.optBoolean("is_online", false),
                        emitting = entry.optBoolean("is_emitting", false),
                        source = entry.optString("source", ""),
                    ),
                )
            }

            // Top-level fields missing from the reply become empty strings instead of errors.
            return MusicBootstrapResponse(
                primaryBaseUrl = json.optString("primary_base_url", ""),
                generatedAt = json.optString("generated_at", ""),
                nodes = nodes,
            )
        }
    }
}
