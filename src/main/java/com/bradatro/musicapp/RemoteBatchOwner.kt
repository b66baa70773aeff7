package com.bradatro.musicapp

internal class RemoteBatchOwner {
    private val lock = Any()
    private var epoch = 0L

    fun claim(): Long = synchronized(lock) { ++epoch }

    /**
     * Bumps the epoch without issuing a token, so every outstanding token stops matching.
     */
    fun invalidate() {
        synchronized(lock) { ++epoch }
    }

    /**
     * The action runs under the owner lock, and only while [token] is still the
     * current epoch, so a batch superseded by claim/invalidate cannot act.
     */
    fun ifCurrent(token: Long, block: () -> Unit): Boolean = synchronized(lock) {
        if (epoch != token) false else { block(); true }
    }
}
