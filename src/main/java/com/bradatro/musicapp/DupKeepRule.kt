/*
 * Two fixed keep rules, Recent and Size, as a closed set.
 */
package com.bradatro.musicapp

enum class DupKeepRule {
    Recent, Size
}
