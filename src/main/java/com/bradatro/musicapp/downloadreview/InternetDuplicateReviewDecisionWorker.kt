/*
 * Runs one duplicate-review decision in the background. It repeats the receiver's input and
 * credential checks, signs in with the saved account and sends the decision. It then fetches the
 * reviews still pending so the notification can be refreshed. Bad input or a failed login ends in
 * failure without retry.
 */
package com.bradatro.musicapp.downloadreview

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bradatro.musicapp.data.ApiException
import com.bradatro.musicapp.data.InMemoryCookieJar
import com.bradatro.musicapp.data.MusicApi
import com.bradatro.musicapp.data.MusicDuplicateReviewDecision
import com.bradatro.musicapp.data.SecurePrefs
import com.bradatro.musicapp.data.login
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class InternetDuplicateReviewDecisionWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val reviewId = inputData.getString(INPUT_REVIEW_ID).orEmpty().trim()
        val accountFingerprint = inputData.getString(INPUT_ACCOUNT_FINGERPRINT).orEmpty().trim()
        val decision = when (inputData.getString(INPUT_DECISION).orEmpty().trim()) {
            MusicDuplicateReviewDecision.DOWNLOAD_LOCAL.wireValue -> MusicDuplicateReviewDecision.DOWNLOAD_LOCAL
            MusicDuplicateReviewDecision.OMIT.wireValue -> MusicDuplicateReviewDecision.OMIT
            else -> return@withContext Result.failure()
        }
        // A blank id or fingerprint is not retried, since a retry would read the same input data
        // again.
        if (reviewId.isBlank() || accountFingerprint.isBlank()) return@withContext Result.failure()
        val prefs = SecurePrefs(applicationContext)
        if (!prefs.remember || prefs.password.isBlank()) return@withContext Result.failure()
        if (!reviewActionAuthorized(accountFingerprint, prefs.baseUrl, prefs.username)) return@withContext Result.failure()
        // A fresh in-memory cookie jar keeps the login session only for this run, so each attempt
        // signs in again.
        val client = OkHttpClient.Builder()
            .cookieJar(InMemoryCookieJar())
            .followRedirects(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        // Trailing slashes are removed from the base URL, so "host/music/" becomes "host/music".
        val api = MusicApi(prefs.baseUrl.trim().trimEnd('/'), client)
        return@withContext try {
            val session = api.login(prefs.username, prefs.password)
            if (!session) return@withContext Result.failure()
            api.decideInternetDuplicateReview(reviewId, decision)
            // Refetching the pending list after deciding lets the notifier show only what remains.
            val pending = api.fetchInternetDuplicateReviews("pending")
            InternetDuplicateReviewNotifier(applicationContext).showPending(pending, prefs.baseUrl, prefs.username)
            Result.success()
        } catch (error: Throwable) {
            val apiError = error as? ApiException
            // An error that is not an ApiException, such as a network failure, gives a null code.
            // A null code is outside the range, so the work retries. A 404 fails for good; a 503
            // retries.
            if (apiError?.code in 400..499) Result.failure() else Result.retry()
        }
    }

    companion object {
        const val INPUT_ACCOUNT_FINGERPRINT = "account_fingerprint"
        const val INPUT_DECISION = "decision"
        const val INPUT_REVIEW_ID = "review_id"
    }
}
