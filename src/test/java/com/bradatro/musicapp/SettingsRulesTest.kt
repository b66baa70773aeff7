package com.bradatro.musicapp

import com.bradatro.musicapp.data.SignupAccessRequest
import com.bradatro.musicapp.data.SignupReviewAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsRulesTest {
    @Test
    fun updateInstallPolicy() {
        assertEquals(105L, pendingUpdateVersionToPersist(105, 104))
        assertNull(pendingUpdateVersionToPersist(104, 104))
        assertTrue(shouldResumePendingUpdateInstall(true, 105, 105, 104))
        assertFalse(shouldResumePendingUpdateInstall(true, 105, 106, 104)) // the manifest moved on
        assertFalse(shouldResumePendingUpdateInstall(true, 104, 104, 104)) // already installed
        assertFalse(shouldResumePendingUpdateInstall(false, 105, 105, 104))
        assertTrue(shouldShowStartupUpdate(true, 104, 105, 0, 0))
        assertFalse(shouldShowStartupUpdate(false, 104, 105, 0, 0))
        assertFalse(shouldShowStartupUpdate(true, 104, 105, 105, 0)) // dismissed for good
        assertTrue(shouldShowStartupUpdate(true, 104, 106, 105, 0)) // a newer build is offered again
        assertFalse(shouldShowStartupUpdate(true, 104, 105, 0, 105)) // being installed
        assertFalse(shouldShowStartupUpdate(true, 104, 104, 0, 0))
        assertEquals(listOf(104L), musicReleaseHighlightsSince(103, 104, "2.8.7").map { it.versionCode })
        assertTrue(musicReleaseHighlightsSince(104, 104, "2.8.7").isEmpty())
    }

    @Test
    fun signupAdminStateRules() {
        fun req(id: Int, name: String) = SignupAccessRequest(id, name, "$name@mail.example", "", true, "", "android", "", "")
        val loading = SignupAdminUiState(error = "old", message = "old").loading()
        assertTrue(loading.loading); assertNull(loading.error); assertNull(loading.message)
        val loaded = loading.loaded(listOf(req(1, "eva"), req(2, "leo")))
        assertFalse(loaded.loading); assertEquals(2, loaded.requests.size)
        val reviewing = loaded.reviewStarted(1)
        assertEquals(1, reviewing.reviewingRequestId)
        val approved = reviewing.reviewSucceeded(1, "eva", SignupReviewAction.Approve)
        assertEquals(listOf(2), approved.requests.map { it.id })
        assertEquals("Acceso aprobado para eva.", approved.message); assertNull(approved.reviewingRequestId)
        assertEquals("Solicitud de leo rechazada.", approved.reviewStarted(2).reviewSucceeded(2, "leo", SignupReviewAction.Reject).message)
        val failed = approved.reviewStarted(2).reviewFailed("boom")
        assertEquals(listOf(2), failed.requests.map { it.id }); assertEquals("boom", failed.error); assertNull(failed.reviewingRequestId)
        assertEquals("down", loaded.loading().loadFailed("down").error)
    }
}
