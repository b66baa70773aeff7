package com.bradatro.musicapp.data

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class InMemoryCookieJar : CookieJar {
    private val store = mutableListOf<Cookie>()

    @Synchronized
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
            // adding a duplicate; an already expired one (the server clearing it) only removes it.
            store.removeAll { it.name == normalised.name && it.domain == normalised.domain && it.path == normalised.path }
            if (normalised.expiresAt > System.currentTimeMillis()) store.add(normalised)
        }
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Cookie.matches applies domain, path and secure rules to the request URL.
        return store.filter { it.matches(url) }
    }

    @Synchronized
    fun clear() = store.clear()
    /**
     * True on an exact domain match or when the host ends with the cookie domain.
     */
    @Synchronized
    fun hasSessionCookie(host: String): Boolean =
        store.any { it.name == "session" && (host == it.domain || host.endsWith(it.domain)) }
}
