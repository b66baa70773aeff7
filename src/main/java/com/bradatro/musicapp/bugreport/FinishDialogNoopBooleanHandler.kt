package com.bradatro.musicapp.bugreport

/**
 * Accepts toggle changes and ignores them, so no state is changed.
 */
private object FinishDialogNoopBooleanHandler : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = Unit
}
