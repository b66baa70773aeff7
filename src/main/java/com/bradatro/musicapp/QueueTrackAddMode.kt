/*
 * Enumerates the three modes for adding a track to the queue.
 */
package com.bradatro.musicapp

internal enum class QueueTrackAddMode { AlreadyManual, PromoteAutomatic, InsertManual }
