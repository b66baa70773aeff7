/*
 * Holds one SmtpSettingsUpdate, and when invoked passes it to saveSmtpSettings, returning the
 * resulting SmtpAdminSettings.
 */
package com.bradatro.musicapp.data

private class SaveSmtpSettingsCall(
    private val update: SmtpSettingsUpdate,
) : suspend (MusicApi, String) -> SmtpAdminSettings {
    override suspend fun invoke(api: MusicApi, baseUrl: String): SmtpAdminSettings = api.saveSmtpSettings(update)
}
