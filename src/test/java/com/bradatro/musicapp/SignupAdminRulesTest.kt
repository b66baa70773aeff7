/*
 * Checks SignupAdminUiState transitions with plain JUnit: loading clears an old error and message,
 * a failed review keeps the list and ends the review, and a failed load records its error.
 */
package com.bradatro.musicapp

import com.bradatro.musicapp.data.SignupAccessRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The signup admin state's failure paths (the screen test covers approve and reject).
@RunWith(RobolectricTestRunner::class)
class SignupAdminRulesTest {
    @Test
    fun signupAdminStateRules() {
        fun req(id: Int, name: String) = SignupAccessRequest(id, name, "$name@mail.example", "", true, "", "android", "", "")
        val loading = SignupAdminUiState(error = "old", message = "old").loading()
        assertTrue(loading.loading); assertNull(loading.error); assertNull(loading.message)
        val loaded = loading.loaded(listOf(req(1, "eva"), req(2, "leo")))
        // Starting and then failing a review on request 2 keeps both requests, stores the error
        // and resets reviewingRequestId to null.
        val failed = loaded.reviewStarted(2).reviewFailed("boom")
        assertEquals(listOf(1, 2), failed.requests.map { it.id }); assertEquals("boom", failed.error); assertNull(failed.reviewingRequestId)
        assertEquals("down", loaded.loading().loadFailed("down").error)
    }
}
