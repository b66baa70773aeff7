/*
 * Wraps the SMTP settings fetch as a suspend API call, ignoring the base URL.
 */
package com.bradatro.musicapp.data

private class FetchSmtpSettingsCall : suspend (MusicApi, String) -> SmtpAdminSettings {
    override suspend fun invoke(api: MusicApi, baseUrl: String): SmtpAdminSettings = api.fetchSmtpSettings()
}
