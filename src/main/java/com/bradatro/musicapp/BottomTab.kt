/*
 * Enumerates seven tab identifiers, with ordinals following the order declared here.
 */
package com.bradatro.musicapp

enum class BottomTab {
    Home,
    DjAi,
    Library,
    Playlists,
    Queue,
    Folders,
    Settings,
}
