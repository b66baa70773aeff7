/*
 * Drives the Folders tab against MusicServerStub and checks the results on the stub's disk. One
 * test checks two folders, scans them for exact duplicates and cleans them with the keep-largest
 * rule. Another exports private folders to public scope. keepRule calls pickDuplicateToKeep and
 * the duplicate comparators directly.
 */
package com.bradatro.musicapp

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.bradatro.musicapp.data.DuplicateItem
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// Issue 13: the Folders tab through MainActivity against the server stand-in, and the keep rule.
class FoldersTest : AppScreenTest() {
    // Scrolls the tab's list to the node (a lazy item shows once composed) and taps it.
    private fun tap(tag: String) {
        // Lazy items exist only once they are scrolled to, and performScrollToNode throws while no
        // node matches, so the scroll is retried until it succeeds.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithTag("folders_tab").performScrollToNode(hasTestTag(tag)) }.isSuccess }
        compose.onNodeWithTag(tag).performClick()
    }

    private fun openFolders() {
        login()
        compose.onNodeWithTag("tab_Folders").performClick()
        waitFor("folder_check_private:Mis cosas")
    }

    @Test
    fun scanTwoFoldersKeepBySizeAndDelete() {
        val ana = stub.users.first { it.username == "ana" }
        stub.addTrack("private", "A/Tema.wav", "Tema", "Ana", ana)
        stub.addTrack("private", "B/Tema.wav", "Tema", "Ana", ana)
        val root = stub.root("private", ana)
        // The same audio; the copy in B carries 512 tag bytes more and is older.
        val small = File(root, "A/Tema.wav").apply { setLastModified(System.currentTimeMillis()) }
        // The 512 zero bytes make B larger and the mtime a day back makes it older, so the Size
        // rule keeps B and deletes A.
        val large = File(root, "B/Tema.wav").apply { appendBytes(ByteArray(512)); setLastModified(System.currentTimeMillis() - 86_400_000L) }
        openFolders()
        tap("folder_check_private:A")
        tap("folder_check_private:B")
        // The keep rule is chosen before the scan.
        compose.onNodeWithTag("folders_tab").performScrollToNode(hasText("Más grande"))
        compose.onNodeWithText("Más grande").performClick()
        tap("folders_scan")
        tap("folders_delete_exact")
        // One group of two copies leaves one file to delete.
        compose.onNodeWithText("Se eliminarán 1 archivos del servidor; cada grupo conserva la copia más grande.").assertExists()
        compose.onNodeWithTag("folders_delete_confirm").performClick()
        waitForText("1 archivos eliminados")
        assertFalse(small.exists())
        assertTrue(large.isFile)
    }

    @Test
    fun exportPrivateMusicAndSeeItPublic() {
        openFolders()
        waitForText("1 carpetas privadas listas para exportar.")
        tap("folders_export_private")
        waitForText("1 carpetas: 1 copiados, 0 omitidos, 0 referencias actualizadas")
        assertTrue(File(stub.dataDir, "public/Mis cosas/Ana - Demo.wav").isFile)
        compose.onNodeWithTag("folders_tab").performScrollToNode(hasTestTag("folder_check_private:Mis cosas"))
        // The public copy shows in the list only after a refresh.
        compose.onNodeWithText("Actualizar").performClick()
        waitFor("folder_check_public:Mis cosas")
    }

    @Test
    fun keepRule() {
        // Only size and mtime differ between items; path fills two fields and scope is always
        // public.
        fun item(path: String, size: Long, mtime: Long) = DuplicateItem("public", path, path, "", size, mtime)
        val big = item("big", 200, 1)
        val newest = item("new", 100, 9)
        val bigNew = item("bignew", 200, 5)
        // Size: the largest, ties broken by the newest; Recent: the newest, ties broken by the largest.
        assertEquals(bigNew, pickDuplicateToKeep(listOf(big, newest, bigNew), DupKeepRule.Size))
        // newest has mtime 9 against 5 and 1, so Recent keeps it despite its 100 bytes.
        assertEquals(newest, pickDuplicateToKeep(listOf(big, newest, bigNew), DupKeepRule.Recent))
        // Both items have mtime 1, so Recent falls back to size and keeps the 200-byte item.
        assertEquals(big, pickDuplicateToKeep(listOf(item("small", 100, 1), big), DupKeepRule.Recent))
        // Mtime is compared first: newest (9) orders after big (1).
        assertTrue(DuplicateThenBySizeComparator(DuplicateMtimeComparator()).compare(newest, big) > 0)
        // Size is compared first: newest (100) does not order after big (200).
        assertFalse(DuplicateThenByMtimeComparator(DuplicateSizeComparator()).compare(newest, big) > 0)
    }
}
