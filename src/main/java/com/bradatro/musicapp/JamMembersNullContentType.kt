/*
 * Content-type function that gives null for every member, ignoring its argument.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicJamMember

private object JamMembersNullContentType : Function1<MusicJamMember, Nothing?> {
    override fun invoke(member: MusicJamMember) = null
}
