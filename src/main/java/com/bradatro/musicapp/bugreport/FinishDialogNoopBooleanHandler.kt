/*
 * A Boolean callback that ignores its argument and does nothing.
 */
package com.bradatro.musicapp.bugreport

internal object FinishDialogNoopBooleanHandler : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = Unit
}
