/*
 * Maps a jam member to its userId, typed as Any.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicJamMember

internal object JamMemberUserId : Function1<MusicJamMember, Any> {
    override fun invoke(member: MusicJamMember) = member.userId
}
