/*
 * Holds one process-wide OkHttpClient tied to a single cookie jar. Every request sent through
 * client shares those cookies, and clear() drops them for all callers.
 */
package com.bradatro.musicapp.data

import android.net.Uri
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object SessionStore {
    private val cookieJar = InMemoryCookieJar()

    val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .followRedirects(true)
        .addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        })
        .build()

    fun clear() { cookieJar.clear() }

    fun hasSessionFor(baseUrl: String): Boolean {
        // A URL that fails to parse or has no host yields an empty host, and the check then
        // returns false.
        val host = try { Uri.parse(baseUrl).host.orEmpty() } catch (_: Exception) { "" }
        return host.isNotBlank() && cookieJar.hasSessionCookie(host)
    }
}
