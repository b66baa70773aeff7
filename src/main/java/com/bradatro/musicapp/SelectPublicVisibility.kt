/*
 * Sets the shared upload visibility name to "PUBLIC" when invoked, replacing any earlier value.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState

internal class SelectPublicVisibility(
    private val uploadVisibilityName: MutableState<String>
) :
    Function0<Unit> {
    override fun invoke() {
        uploadVisibilityName.value = "PUBLIC"
    }
}
