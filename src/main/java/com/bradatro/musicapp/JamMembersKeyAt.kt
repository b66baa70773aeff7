/*
 * Adapts a per-member key function to an index lookup, applying key to items[index].
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.MusicJamMember

private class JamMembersKeyAt(
    private val key: Function1<MusicJamMember, Any?>,
    private val items: List<MusicJamMember>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = key(items[index])
}
