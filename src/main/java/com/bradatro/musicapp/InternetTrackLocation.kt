/*
 * Where a track lives: on this node, on another node, or undetermined.
 */
package com.bradatro.musicapp

enum class InternetTrackLocation {
    SAME_NODE,
    REMOTE_NODE,
    UNKNOWN
}
