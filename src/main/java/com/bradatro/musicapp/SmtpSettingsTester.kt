/*
 * Asks the view model to test SMTP settings against a recipient string.
 */
package com.bradatro.musicapp

internal class SmtpSettingsTester(
    private val viewModel: AppViewModel
) : (String) -> Unit {
    override fun invoke(recipient: String) = viewModel.testSmtpSettings(recipient)
}
