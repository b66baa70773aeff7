package com.bradatro.musicapp.data

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class InMemoryCookieJar : CookieJar {
    private val store = mutableListOf<Cookie>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { cookie ->
            // Store the session cookie under the root path so it is sent with every request.
            val normalised = if (cookie.name == "session" && cookie.path != "/") {
                // Only the path changes; expiry, host-only domain, secure and httpOnly flags are
                // carried over.
                val builder = Cookie.Builder()
                    .name(cookie.name)
                    .value(cookie.value)
                    .path("/")
                    .expiresAt(cookie.expiresAt)
                if (cookie.hostOnly) builder.hostOnlyDomain(cookie.domain)
                else builder.domain(cookie.domain)
                if (cookie.secure) builder.secure()
                if (cookie.httpOnly) builder.httpOnly()
                builder.build()
            } else {
                cookie
            }
            // A cookie with the same name, domain and path replaces the stored one instead of
            // adding a duplicate.
            store.removeAll { it.name == normalised.name && it.domain == normalised.domain && it.path == normalised.path }
            store.add(normalised)
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Cookie.matches applies domain, path and secure rules to the request URL.
        return store.filter { it.matches(url) }
    }

    fun clear() = store.clear()
    /**
     * True on an exact domain match or when the host ends with the cookie domain.
     */
    fun hasSessionCookie(host: String): Boolean =
        store.any { it.name == "session" && (host == it.domain || host.endsWith(it.domain)) }
}
