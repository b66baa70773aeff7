/*
 * Builds a single upload notification on a low-importance channel and reposts it under one fixed
 * id, so each new status replaces the previous one. foreground wraps it for WorkManager, marked as
 * a data-sync foreground service from Android Q on. update keeps it ongoing only while the status
 * is active, and finish always makes it dismissible. The channel is created in the constructor,
 * before anything is posted.
 */
package com.bradatro.musicapp.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import com.bradatro.musicapp.MainActivity
import com.bradatro.musicapp.R

internal class MusicUploadNotifier(private val context: Context) {
    private val manager = context.getSystemService(NotificationManager::class.java)!!

    init {
        // Notification channels exist only from Android O, so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Subidas de música", NotificationManager.IMPORTANCE_LOW),
            )
        }
    }

    fun foreground(status: MusicUploadStatus): ForegroundInfo {
        val notification = notification(status, ongoing = true)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    fun update(status: MusicUploadStatus) {
        manager.notify(NOTIFICATION_ID, notification(status, ongoing = status.active))
    }

    fun finish(status: MusicUploadStatus) {
        manager.notify(NOTIFICATION_ID, notification(status, ongoing = false))
    }

    private fun notification(status: MusicUploadStatus, ongoing: Boolean): Notification {
        val title = when (status.phase) {
            MusicUploadPhase.COMPLETED -> "Música subida"
            MusicUploadPhase.FAILED -> "No se pudo subir la música"
            MusicUploadPhase.WAITING_NETWORK -> "Subida pausada por conexión"
            else -> "Subiendo música al servidor"
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(status.message.ifBlank { status.name })
            .setOnlyAlertOnce(true)
            .setOngoing(ongoing)
            .setContentIntent(
                PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                ),
            )
        // The percentage clamps bytes to total and multiplies by 100 before dividing, to keep
        // integer precision. For example, 30 of 120 bytes gives 3000 / 120 = 25, and an overshoot
        // such as 150 of 120 still shows 100.
        if (status.active && status.total > 0L) {
            builder.setProgress(100, ((status.bytes.coerceAtMost(status.total) * 100L) / status.total).toInt(), false)
        } else if (status.active) {
            // An active upload with an unknown total shows an indeterminate bar, while an inactive
            // status shows no bar at all.
            builder.setProgress(0, 0, true)
        }
        return builder.build()
    }

    companion object {
        private const val CHANNEL_ID = "music_uploads"
        /**
         * Sharing one id lets foreground, update and finish all replace the same notification.
         */
        private const val NOTIFICATION_ID = 5206
    }
}
