/*
 * Renders the screenshot button content from session state: a spinner while a capture is in
 * progress, otherwise a camera icon, followed by spacing and a label.
 */
package com.bradatro.musicapp.bugreport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class FloatingPanelScreenshotButtonLabel(private val session: BugReportSessionState) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The spinner is 17dp with a 2dp stroke, against the icon's 18dp.
        if (session.capturingScreenshot) CircularProgressIndicator(Modifier.size(17.dp), strokeWidth = 2.dp)
        else Icon(Icons.Outlined.PhotoCamera, null, Modifier.size(18.dp))
        // The label reads "Captura" until a screenshot path exists, then "Repetir", whether or not
        // a capture is running.
        Spacer(Modifier.width(5.dp)); Text(if (session.screenshotPath == null) "Captura" else "Repetir")
    }
}
