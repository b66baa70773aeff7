/*
 * Click callback that marks one user for editing by storing it in the shared selection.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicValidatedUser

internal class EditUserClicked(
    private val user: MusicValidatedUser,
    private val userToEdit: MutableState<MusicValidatedUser?>,
) : Function0<Unit> {
    override fun invoke() {
        userToEdit.value = user
    }
}
