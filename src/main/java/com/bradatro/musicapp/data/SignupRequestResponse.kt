/*
 * Carries a signup request's id, its pending and notification flags, and a message.
 */
package com.bradatro.musicapp.data

data class SignupRequestResponse(
    val requestId: Int,
    val alreadyPending: Boolean,
    val notificationSent: Boolean,
    val message: String,
)
