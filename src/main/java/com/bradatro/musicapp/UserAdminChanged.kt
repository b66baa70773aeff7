/*
 * Switch callback that passes this user's id and the new admin flag to onSetUserAdmin.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicValidatedUser

internal class UserAdminChanged(
    private val onSetUserAdmin: Function2<Int, Boolean, Unit>,
    private val user: MusicValidatedUser,
) : Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        onSetUserAdmin(user.id, it)
    }
}
