package com.bradatro.musicapp

/**
 * Null for equal or older versions.
 */
internal fun pendingUpdateVersionToPersist(
    updateVersionCode: Long,
    currentVersionCode: Long
): Long? = updateVersionCode.takeIf { it > currentVersionCode }

internal fun shouldResumePendingUpdateInstall(
    pending: Boolean,
    pendingVersionCode: Long,
    manifestVersionCode: Long,
    currentVersionCode: Long
): Boolean {
    // Resume only while the manifest still offers exactly the pending version.
    return pending &&
        pendingVersionCode > currentVersionCode &&
        manifestVersionCode == pendingVersionCode
}

/** The startup dialog offers a newer build once logged in, unless it was dismissed or is being installed. */
internal fun shouldShowStartupUpdate(
    loggedIn: Boolean,
    currentVersionCode: Long,
    availableVersionCode: Long,
    dismissedVersionCode: Long,
    suppressedVersionCode: Long
): Boolean = loggedIn &&
    availableVersionCode > currentVersionCode &&
    availableVersionCode > dismissedVersionCode &&
    availableVersionCode != suppressedVersionCode
