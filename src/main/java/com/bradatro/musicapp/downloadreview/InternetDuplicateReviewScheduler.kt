/*
 * Queues a review decision as a one-time WorkManager job that runs
 * InternetDuplicateReviewDecisionWorker once a network is connected. The job gets the review id,
 * the decision's wire value and the expected fingerprint as input. All jobs share one tag, so
 * cancelAll can drop them together.
 */
package com.bradatro.musicapp.downloadreview

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.bradatro.musicapp.data.MusicDuplicateReviewDecision
import java.security.MessageDigest

object InternetDuplicateReviewScheduler {
    private const val WORK_TAG = "music_duplicate_review"

    fun enqueue(
        context: Context,
        reviewId: String,
        decision: MusicDuplicateReviewDecision,
        expectedFingerprint: String,
    ) {
        val request = OneTimeWorkRequestBuilder<InternetDuplicateReviewDecisionWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(
                workDataOf(
                    InternetDuplicateReviewDecisionWorker.INPUT_REVIEW_ID to reviewId,
                    InternetDuplicateReviewDecisionWorker.INPUT_DECISION to decision.wireValue,
                    InternetDuplicateReviewDecisionWorker.INPUT_ACCOUNT_FINGERPRINT to expectedFingerprint,
                ),
            )
            .addTag(WORK_TAG)
            .build()
        // One unique work per account and review, so repeated taps don't queue duplicates.
        val name = "music_duplicate_review_" + MessageDigest.getInstance("SHA-256")
            .digest("$expectedFingerprint|$reviewId".toByteArray(Charsets.UTF_8))
            .take(12)
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
        // With KEEP, a second request under the same name is dropped while the first is still
        // unfinished, even if it carries the other decision.
        WorkManager.getInstance(context).enqueueUniqueWork(
            name,
            ExistingWorkPolicy.KEEP,
            request,
        )
    }

    /**
     * Cancels every queued or running decision job, for all accounts and reviews.
     */
    fun cancelAll(context: Context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(WORK_TAG)
    }
}
