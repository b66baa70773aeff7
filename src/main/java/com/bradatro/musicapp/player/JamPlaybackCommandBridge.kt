/*
 * Holds process-wide jam state in volatile fields so that transport commands reach only a handler
 * that currently reports an active jam. Both isJamActive and dispatch return false until
 * setJamActive(true) is called, whatever the handlers report. setJamActive(false) also clears the
 * renderer flag and the authoritative playback snapshot. A handler is removed only by a detach
 * call with the same instance, so a late detach from a replaced handler leaves the newer one in
 * place. The authoritative revision, media id and playing flag are stored and returned as given,
 * and nothing here compares revisions.
 */
package com.bradatro.musicapp.player

/**
 * In-process command bridge for the active playback surface.
 *
 * The foreground handler is preferred when it reports an active jam; otherwise
 * transport commands fall back to the service handler.
 */
object JamPlaybackCommandBridge {
    @Volatile private var foregroundHandler: JamTransportHandler? = null
    @Volatile private var serviceHandler: JamTransportHandler? = null
    @Volatile private var activeJamHint: Boolean = false
    @Volatile private var audioRendererHint: Boolean = false
    /**
     * -1 means no authoritative snapshot has been recorded, and setJamActive(false) resets the
     * value to -1.
     */
    @Volatile private var authoritativePlaybackRevision: Long = -1L
    @Volatile private var authoritativeMediaId: String = ""
    @Volatile private var authoritativeIsPlaying: Boolean = false

    fun attach(candidate: JamTransportHandler) {
        foregroundHandler = candidate
    }

    fun detach(candidate: JamTransportHandler) {
        if (foregroundHandler === candidate) foregroundHandler = null
    }

    fun attachService(candidate: JamTransportHandler) {
        serviceHandler = candidate
    }

    fun detachService(candidate: JamTransportHandler) {
        if (serviceHandler === candidate) serviceHandler = null
    }

    fun setJamActive(active: Boolean) {
        activeJamHint = active
        if (!active) {
            audioRendererHint = false
            authoritativePlaybackRevision = -1L
            authoritativeMediaId = ""
            authoritativeIsPlaying = false
        }
    }

    fun setAudioRenderer(enabled: Boolean) {
        // Enabling this while no jam is active stores false, so the flag cannot be set before
        // setJamActive(true).
        audioRendererHint = activeJamHint && enabled
    }

    fun isAudioRenderer(): Boolean = activeJamHint && audioRendererHint

    fun setAuthoritativePlayback(revision: Long, mediaId: String, isPlaying: Boolean) {
        authoritativePlaybackRevision = revision
        authoritativeMediaId = mediaId
        authoritativeIsPlaying = isPlaying
    }

    fun authoritativePlaybackRevision(): Long = authoritativePlaybackRevision

    fun authoritativeMediaId(): String = authoritativeMediaId

    fun authoritativeIsPlaying(): Boolean = authoritativeIsPlaying

    fun hasActiveJamHint(): Boolean = activeJamHint

    /**
     * Only the foreground handler's own report counts here; activeJamHint and the service handler
     * are ignored.
     */
    fun hasForegroundHandler(): Boolean = foregroundHandler?.isJamActive() == true

    fun isJamActive(): Boolean {
        if (!activeJamHint) return false

        val activeForegroundHandler = foregroundHandler
        if (activeForegroundHandler?.isJamActive() == true) return true

        return serviceHandler?.isJamActive() == true
    }

    /**
     * positionMs is forwarded unchanged with every action, not only with SEEK.
     */
    fun dispatch(action: JamTransportAction, positionMs: Long = 0L): Boolean {
        if (!activeJamHint) return false

        // For example, if the foreground handler is attached but inactive and the service handler
        // is active, the service handler gets the command; if neither is active, nothing is sent.
        val activeHandler = foregroundHandler?.takeIf { it.isJamActive() }
            ?: serviceHandler?.takeIf { it.isJamActive() }
            ?: return false
        activeHandler.handleJamTransport(action, positionMs)
        return true
    }
}
