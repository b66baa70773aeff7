/*
 * Triggers the view model's SMTP settings load as a no-argument callback.
 */
package com.bradatro.musicapp

internal class SmtpSettingsLoader(
    private val viewModel: AppViewModel
) : () -> Unit {
    override fun invoke() = viewModel.loadSmtpSettings()
}
