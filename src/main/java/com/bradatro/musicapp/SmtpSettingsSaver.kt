/*
 * Passes an SMTP settings update object unchanged to the view model to save.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.SmtpSettingsUpdate

internal class SmtpSettingsSaver(
    private val viewModel: AppViewModel
) : (SmtpSettingsUpdate) -> Unit {
    override fun invoke(settings: SmtpSettingsUpdate) = viewModel.saveSmtpSettings(settings)
}
