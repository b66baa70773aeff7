/*
 * Turns a per-member content-type function into an index-based one by reading items[index] first.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicJamMember

private class JamMembersContentTypeAt(
    private val contentType: Function1<MusicJamMember, Any?>,
    private val items: List<MusicJamMember>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
