/*
 * Asks the API to test the SMTP settings, with an optional recipient, and returns its text reply.
 */
package com.bradatro.musicapp.data

internal suspend fun testSmtpSettingsCall(api: MusicApi, baseUrl: String, to: String?): String =
    api.testSmtpSettings(to)
