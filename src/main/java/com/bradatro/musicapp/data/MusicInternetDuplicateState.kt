/*
 * Maps duplicate-state strings to enum values, ignoring case and surrounding whitespace.
 */
package com.bradatro.musicapp.data

enum class MusicInternetDuplicateState(val wireValue: String) {
    NONE(""),
    SAME_NODE("same_node"),
    REMOTE_REVIEW("remote_review"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Example: " Same_Node " becomes SAME_NODE; blank or "none" give NONE; anything else gives
         * UNKNOWN.
         */
        fun fromWire(value: String): MusicInternetDuplicateState =
            when (value.trim().lowercase()) {
                "", "none" -> NONE
                SAME_NODE.wireValue -> SAME_NODE
                REMOTE_REVIEW.wireValue -> REMOTE_REVIEW
                else -> UNKNOWN
            }
    }
}
