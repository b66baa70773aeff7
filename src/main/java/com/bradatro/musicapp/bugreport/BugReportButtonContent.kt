package com.bradatro.musicapp.bugreport

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Icon (a spinner while [busy]) and label of a panel button; [readyLabel] once its capture exists. */
@Composable
internal fun BugReportButtonContent(icon: ImageVector, ready: Boolean, busy: Boolean, label: String, readyLabel: String) {
    if (busy) CircularProgressIndicator(Modifier.size(17.dp), strokeWidth = 2.dp)
    else Icon(icon, null, Modifier.size(18.dp))
    Spacer(Modifier.width(5.dp)); Text(if (ready) readyLabel else label)
}
