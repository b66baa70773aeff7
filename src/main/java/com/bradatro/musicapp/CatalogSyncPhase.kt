/*
 * Declares four catalog sync phases, with ordinals following the declared order.
 */
package com.bradatro.musicapp

enum class CatalogSyncPhase {
    Idle,
    Connecting,
    Local,
    Network,
}
