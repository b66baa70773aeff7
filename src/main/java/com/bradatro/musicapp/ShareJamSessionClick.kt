/*
 * Click handler that passes the context, base URL and the session's code to shareJamSession when
 * invoked.
 */
package com.bradatro.musicapp

import android.content.Context
import com.bradatro.musicapp.data.MusicJamSession

internal class ShareJamSessionClick(
    private val context: Context,
    private val baseUrl: String,
    private val session: MusicJamSession
) : Function0<Unit> {
    override fun invoke() {
        shareJamSession(context, baseUrl, session.code)
    }
}
