/*
 * Drives the Home and Library screens through the activity's Compose tree, then checks the result
 * on screen and, for downloads, edits and deletes, in the stub server's files and metadata. Each
 * test starts from login() or openLibrary() and acts by test tag or visible text. Several tests
 * wait on the Library header's track count before asserting, so assertions run only after the list
 * has recomposed.
 */
package com.bradatro.musicapp

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// Home and Library jobs through MainActivity against the stand-in.
// Wider than 320dp, a dialog with a text field never gets idle under Robolectric (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
class LibraryScreenTest : AppScreenTest() {
    /** Waits for the Library's header to count [n] tracks. */
    private fun count(n: Int) = waitForText("En tu biblioteca · $n")

    /**
     * Checks for any node whose text contains [text] as a substring, without waiting, so it
     * reflects the tree only as it is now; callers run it after count() has waited.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test fun homeGenreShortcutOpensTheLibraryFiltered() {
        login()
        waitForText("Recientes")
        // The genre shortcut may lie outside the visible part of the home list, so it is scrolled
        // to before the click.
        compose.onNodeWithTag("home_tab").performScrollToNode(hasTestTag("home_genre_rock"))
        compose.onNodeWithTag("home_genre_rock").performClick()
        // The header count of two is the signal that the filtered list has loaded, before the
        // titles are checked.
        count(2)
        assertTrue(shows("La Bamba") && shows("Under Pressure"))
    }

    @Test fun searchNarrowsTheList() {
        openLibrary()
        compose.onNodeWithTag("library_search_field").performTextReplacement("pressure")
        count(1)
        assertTrue(shows("Under Pressure"))
    }

    @Test fun hiddenTrackLeavesTheLibraryAndComesBackOnUndo() {
        openLibrary()
        // Five rows before the swipe and four after it show that swiping left hides exactly one
        // track.
        count(5)
        compose.onNodeWithTag("library_tab").performScrollToNode(row("La Bamba"))
        compose.onNode(row("La Bamba")).performTouchInput { swipeLeft() }
        count(4)
        // The undo control is found by its tag for scrolling, then clicked by its text.
        compose.onNodeWithTag("library_tab").performScrollToNode(hasTestTag("library_hidden_undo"))
        compose.onNodeWithText("Deshacer").performClick()
        count(5)
    }

    @Test fun trackKeptOfflineShowsAsDownloadedThenDeleted() {
        openLibrary()
        menu("La Bamba", "track_menu_download")
        // ana is no admin: her menu has no delete action.
        assertTrue(compose.onAllNodes(hasTestTag("track_menu_delete")).fetchSemanticsNodes().isEmpty())
        // Keeping an offline copy first is what makes the reopened dialog below offer to delete
        // it.
        compose.onNodeWithTag("download_audio").performClick()
        waitForText("Guardada en el dispositivo: La Bamba")
        menu("La Bamba", "track_menu_download") // the dialog offers to delete only a saved copy
        compose.onNodeWithTag("download_delete_offline").performClick()
        waitForText("Descarga local eliminada")
    }

    @Test fun savedToANewCloudFolder() {
        openLibrary()
        menu("La Bamba", "track_menu_download")
        compose.onNodeWithTag("download_cloud").performClick()
        compose.onNodeWithTag("cloud_new_folder").performTextReplacement("Viajes")
        compose.onNodeWithText("Crear").performClick()
        waitForText("/Viajes")
        compose.onNodeWithText("/Viajes").performClick()
        waitForText("→ /Viajes")
        compose.onNodeWithTag("cloud_save").performClick()
        waitForText("Guardada en la nube.")
        // The copy must land under the logged-in account's private area, inside the newly created
        // folder, with an artist - title file name.
        assertTrue(File(stub.dataDir, "private/ana/Viajes/Los Lobos - La Bamba.wav").isFile)
    }

    @Test fun adminEditsATitle() {
        openLibrary("admin", "admin123")
        menu("La Bamba", "track_menu_edit")
        compose.onNodeWithTag("metadata_title").performTextReplacement("La Bamba Viva")
        compose.onNodeWithTag("metadata_save").performClick()
        waitForText("Metadatos actualizados: La Bamba Viva")
        // Metadata is keyed by scope and path joined with a colon, so the edit is checked on the
        // stored entry of the public Rock file.
        assertEquals("La Bamba Viva", stub.meta["public:Rock/Los Lobos - La Bamba.wav"]!!.title)
    }

    @Test fun adminDeletesATrack() {
        openLibrary("admin", "admin123")
        menu("La Bamba", "track_menu_delete")
        compose.onNodeWithTag("confirm_dialog_ok").performClick()
        waitForText("Eliminada: La Bamba")
        // Confirming must remove the file from the stub's public data directory, not only the row
        // from the list.
        assertFalse(File(stub.dataDir, "public/Rock/Los Lobos - La Bamba.wav").exists())
    }
}
