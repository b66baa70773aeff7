/*
 * Checks the app-update rules with plain JUnit: which pending update version to store, when an
 * interrupted install resumes, when the startup prompt shows, and which release highlights to
 * list.
 */
package com.bradatro.musicapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsRulesTest {
    @Test
    fun updateInstallPolicy() {
        // Comparing 105 with 104 stores 105L; equal versions store nothing and return null.
        assertEquals(105L, pendingUpdateVersionToPersist(105, 104))
        assertNull(pendingUpdateVersionToPersist(104, 104))
        assertTrue(shouldResumePendingUpdateInstall(true, 105, 105, 104))
        assertFalse(shouldResumePendingUpdateInstall(true, 105, 106, 104)) // the manifest moved on
        assertFalse(shouldResumePendingUpdateInstall(true, 104, 104, 104)) // already installed
        assertFalse(shouldResumePendingUpdateInstall(false, 105, 105, 104))
        // The prompt shows when enabled and the offered build is above the installed one. A
        // dismissed or installing build suppresses it, but dismissing 105 does not hide 106.
        assertTrue(shouldShowStartupUpdate(true, 104, 105, 0, 0))
        assertFalse(shouldShowStartupUpdate(false, 104, 105, 0, 0))
        assertFalse(shouldShowStartupUpdate(true, 104, 105, 105, 0)) // dismissed for good
        assertTrue(shouldShowStartupUpdate(true, 104, 106, 105, 0)) // a newer build is offered again
        assertFalse(shouldShowStartupUpdate(true, 104, 105, 0, 105)) // being installed
        assertFalse(shouldShowStartupUpdate(true, 104, 104, 0, 0))
        assertEquals(listOf(104L), musicReleaseHighlightsSince(103, 104, "2.8.7").map { it.versionCode })
        assertTrue(musicReleaseHighlightsSince(104, 104, "2.8.7").isEmpty())
    }
}
