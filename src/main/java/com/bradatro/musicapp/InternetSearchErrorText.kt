/*
 * Composable that shows an error message as small body text, colored for display on the theme's
 * error container.
 */
package com.bradatro.musicapp

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class InternetSearchErrorText(private val error: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Color and typography come from MaterialTheme, so the text follows the active theme;
        // padding is 12dp on the sides and 10dp above and below.
        Text(
            text = error,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
