/*
 * Robolectric shadow for AudioTrack that caps the reported playback head at the frames a real
 * speaker would have played by Robolectric's uptime clock. play starts the clock, and pause folds
 * the elapsed frames into playedFrames and stops it. flush zeroes the count.
 * getPlaybackHeadPosition returns the smaller of the written frames and the clock frames.
 */
package com.bradatro.musicapp

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack

/** The host's speaker: what the player writes plays at the track's rate on Robolectric's clock, not at once. */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var playedFrames = 0L
    private var since = -1L // uptime of the last play(), -1 while paused

    /**
     * Example: at 48000 Hz, 250 ms after play() with nothing banked, this gives 0 + 250 * 48000 /
     * 1000 = 12000 frames.
     */
    private fun clockFrames() = playedFrames + if (since < 0) 0 else (SystemClock.uptimeMillis() - since) * track.sampleRate / 1000

    @Implementation override fun getPlaybackHeadPosition(): Int = minOf(super.getPlaybackHeadPosition().toLong(), clockFrames()).toInt()

    @Implementation override fun play() { super.play(); if (since < 0) since = SystemClock.uptimeMillis() }

    @Implementation protected fun pause() {
        // Banks the capped position before clearing since, so a later play() resumes counting from
        // it.
        playedFrames = getPlaybackHeadPosition().toLong(); since = -1
        Shadow.directlyOn<Unit, AudioTrack>(track, AudioTrack::class.java, "pause")
    }

    @Implementation override fun flush() { super.flush(); playedFrames = 0; if (since >= 0) since = SystemClock.uptimeMillis() }
}
