/*
 * Shows one ongoing notification for the next pending duplicate review and clears it when none
 * remain. Each showPending call rebuilds it under the same notification id, so the new one
 * replaces the earlier one. Tapping it, or its Revisar action, opens MainActivity with the review
 * id and the account fingerprint. The Descargar aquí and Omitir buttons send broadcasts to
 * InternetDuplicateReviewActionReceiver with the review id, the decision and the fingerprint. They
 * are added only when the saved credentials belong to the same account.
 */
package com.bradatro.musicapp.downloadreview

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.bradatro.musicapp.MainActivity
import com.bradatro.musicapp.R
import com.bradatro.musicapp.data.MusicDuplicateReview
import com.bradatro.musicapp.data.MusicDuplicateReviewDecision
import com.bradatro.musicapp.data.SecurePrefs

class InternetDuplicateReviewNotifier(private val context: Context) {
    private val manager = NotificationManagerCompat.from(context)

    /**
     * Runs on each construction, and creating a channel whose id already exists does not add a
     * second one.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "Revisión de descargas",
                    NotificationManager.IMPORTANCE_DEFAULT,
                ).apply {
                    description = "Canciones que ya existen en otro nodo antes de descargarlas aquí"
                },
            )
        }
    }

    fun showPending(reviews: List<MusicDuplicateReview>, baseUrl: String, username: String) {
        // The counts in the texts come from this filtered list, so only pending reviews are
        // counted.
        val pending = reviews.filter { it.status.equals("pending", ignoreCase = true) }
        val current = nextPendingReview(pending)
        // With nothing pending the notification is cleared, before the permission check and
        // whatever its result.
        if (current == null) {
            cancel()
            return
        }
        if (!notificationsAllowed()) return
        val fingerprint = reviewAccountFingerprint(baseUrl, username)
        // A blank server or user gives no fingerprint. Then nothing is posted, and any
        // notification already shown stays.
        if (fingerprint.isBlank()) return
        val openIntent = Intent(context, MainActivity::class.java).apply {
            action = ACTION_OPEN_DUPLICATE_REVIEWS
            putExtra(EXTRA_REVIEW_ID, current.reviewId)
            putExtra(EXTRA_ACCOUNT_FINGERPRINT, fingerprint)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, and the latest
        // call overwrites its extras. The same intent serves both the tap and the Revisar action.
        val openPending = PendingIntent.getActivity(
            context,
            REVIEW_OPEN_REQUEST_CODE,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // With 3 pending, the title reads 3 descargas necesitan revisión and the text names the
        // next title.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(if (pending.size == 1) "1 descarga necesita revisión" else "${pending.size} descargas necesitan revisión")
            .setContentText(if (pending.size == 1) current.title.ifBlank { "Ya existe en otro nodo" } else "Siguiente: ${current.title.ifBlank { "canción sin título" }}")
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    if (pending.size == 1) {
                        // Blank fields are dropped before joining, and a fallback text is used if
                        // all three are blank.
                        listOf(current.title, current.artist, current.nodeName).filter(String::isNotBlank).joinToString(" · ").ifBlank { "La canción ya existe en otro nodo." }
                    } else {
                        "Siguiente revisión: ${listOf(current.title, current.artist, current.nodeName).filter(String::isNotBlank).joinToString(" · ").ifBlank { "Canción sin título" }}. Quedan ${pending.size} en total."
                    },
                ),
            )
            .setContentIntent(openPending)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setAutoCancel(false)
            .setCategory(NotificationCompat.CATEGORY_STATUS)
            .addAction(0, "Revisar", openPending)
        // Decision buttons need a remembered, non-blank password. The stored server and user must
        // also hash to the same fingerprint as the account shown.
        val security = SecurePrefs(context)
        if (security.remember && security.password.isNotBlank() && reviewActionAuthorized(fingerprint, security.baseUrl, security.username)) {
            // Each decision has its own request code. Extras are not part of intent matching, so
            // with one shared code the second button would overwrite the first one's decision.
            builder.addAction(0, "Descargar aquí", decisionPendingIntent(current.reviewId, MusicDuplicateReviewDecision.DOWNLOAD_LOCAL, fingerprint, REVIEW_DOWNLOAD_REQUEST_CODE))
            builder.addAction(0, "Omitir", decisionPendingIntent(current.reviewId, MusicDuplicateReviewDecision.OMIT, fingerprint, REVIEW_OMIT_REQUEST_CODE))
        }
        // A failure while posting is swallowed, leaving no notification and no error.
        runCatching { manager.notify(NOTIFICATION_ID, builder.build()) }
    }

    fun cancel() {
        manager.cancel(NOTIFICATION_ID)
    }

    private fun decisionPendingIntent(reviewId: String, decision: MusicDuplicateReviewDecision, fingerprint: String, requestCode: Int): PendingIntent =
        PendingIntent.getBroadcast(
            context,
            requestCode,
            Intent(context, InternetDuplicateReviewActionReceiver::class.java).apply {
                action = ACTION_DECIDE_DUPLICATE_REVIEW
                putExtra(EXTRA_REVIEW_ID, reviewId)
                putExtra(EXTRA_REVIEW_DECISION, decision.wireValue)
                putExtra(EXTRA_ACCOUNT_FINGERPRINT, fingerprint)
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    /**
     * POST_NOTIFICATIONS is checked only from Android 13, while the app-level notification switch
     * is checked on every version.
     */
    private fun notificationsAllowed(): Boolean =
        (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) &&
            manager.areNotificationsEnabled()

    /**
     * NOTIFICATION_ID is shared by notify and cancel. The three request codes keep the three
     * PendingIntents apart.
     */
    private companion object {
        const val CHANNEL_ID = "music_duplicate_reviews"
        const val NOTIFICATION_ID = 5217
        const val REVIEW_OPEN_REQUEST_CODE = 52170
        const val REVIEW_DOWNLOAD_REQUEST_CODE = 52171
        const val REVIEW_OMIT_REQUEST_CODE = 52172
    }
}
