package com.bradatro.musicapp.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request

/**
 * Runs the blocking call on the IO dispatcher. Any status outside 2xx and 3xx returns false, as
 * does an answer that ends on the login form again; network failures are thrown instead.
 */
suspend fun MusicApi.login(
    username: String,
    password: String
): Boolean = withContext(Dispatchers.IO) {
    val body = FormBody.Builder()
        .add("username", username)
        .add("password", password)
        .add("next", "/storage/music")
        .build()

    val request = Request.Builder()
        .url(buildUrl("/auth/login"))
        .post(body)
        .build()

    client.newCall(request).execute().use { response ->
        // A redirect after the form post also means the login went through, unless it leads back
        // to the login form (a refused password re-shows it)
        val landing = response.header("Location")?.let(request.url::resolve) ?: response.request.url
        return@withContext (response.isSuccessful || response.code in 300..399) && landing.encodedPath != request.url.encodedPath
    }
}
