/*
 * Click callback that marks one user as pending deletion by storing it in the shared selection.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.MutableState
import com.bradatro.musicapp.data.MusicValidatedUser

internal class DeleteUserClicked(
    private val user: MusicValidatedUser,
    private val userToDelete: MutableState<MusicValidatedUser?>,
) : Function0<Unit> {
    override fun invoke() {
        userToDelete.value = user
    }
}
