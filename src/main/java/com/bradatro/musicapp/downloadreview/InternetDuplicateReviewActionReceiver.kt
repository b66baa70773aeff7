/*
 * Accepts a broadcast carrying a decision on an internet duplicate review. It checks the action,
 * review id, decision value, saved login and account match, and only then hands the decision to
 * InternetDuplicateReviewScheduler for background work.
 */
package com.bradatro.musicapp.downloadreview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.bradatro.musicapp.data.MusicDuplicateReviewDecision
import com.bradatro.musicapp.data.SecurePrefs

class InternetDuplicateReviewActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_DECIDE_DUPLICATE_REVIEW) return
        val reviewId = intent.getStringExtra(EXTRA_REVIEW_ID)
            .orEmpty()
            .trim()
        val reviewAccount = intent.getStringExtra(EXTRA_ACCOUNT_FINGERPRINT)
            .orEmpty()
            .trim()
        // Only the two known wire values map to a decision; any other value, including a missing
        // extra, ends the broadcast with no effect.
        val decision = when (intent.getStringExtra(EXTRA_REVIEW_DECISION).orEmpty().trim()) {
            MusicDuplicateReviewDecision.DOWNLOAD_LOCAL.wireValue -> MusicDuplicateReviewDecision.DOWNLOAD_LOCAL
            MusicDuplicateReviewDecision.OMIT.wireValue -> MusicDuplicateReviewDecision.OMIT
            else -> return
        }
        if (!isSafeOpaqueReviewId(reviewId)) return
        val prefs = SecurePrefs(context.applicationContext)
        // Without a remembered login and a non-blank password, the worker would fail the same
        // check, so the action is dropped here.
        if (!prefs.remember || prefs.password.isBlank()) return
        if (!reviewActionAuthorized(reviewAccount, prefs.baseUrl, prefs.username)) return
        InternetDuplicateReviewScheduler.enqueue(
            context.applicationContext,
            reviewId,
            decision,
            reviewAccount,
        )
    }
}
