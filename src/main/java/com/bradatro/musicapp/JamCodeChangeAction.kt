/*
 * Cleans each edit of the jam-code field before storing it in shared state.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import java.util.Locale

internal class JamCodeChangeAction(
    private val jamCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(raw: String) {
        // Keeps letters and digits only, uppercases them with the root locale, then keeps at most
        // eight, so "ab-12 cd" becomes "AB12CD".
        jamCode.value = raw.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT).take(8)
    }

}
