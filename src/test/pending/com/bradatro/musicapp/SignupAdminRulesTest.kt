package com.bradatro.musicapp

import com.bradatro.musicapp.data.SignupAccessRequest
import com.bradatro.musicapp.data.SignupReviewAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

// Moves to src/test/java once AppViewModel.kt (which holds these rules) compiles.
class SignupAdminRulesTest {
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
