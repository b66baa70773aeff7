package com.bradatro.musicapp

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.player.PlaybackService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.bradatro.musicapp.data.DuplicateItem
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Issue 13: the Folders tab through MainActivity against the server stand-in, and the keep rule.
@RunWith(RobolectricTestRunner::class)
class FoldersTest {
    // What Android does when the app's MediaController binds PlaybackService: hand it the real service's binder.
    @get:Rule(order = 0) val media = object : ExternalResource() {
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE)
        val service = Robolectric.buildService(PlaybackService::class.java, intent)
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            intent.setClassName(app, PlaybackService::class.java.name)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, PlaybackService::class.java), service.create().get().onBind(intent))
        }
        override fun after() {
            service.destroy() // releases its session, whose id is unique in the process
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val tmp = Files.createTempDirectory("folders").toFile()
    private val stub = MusicServerStub.start(File(tmp, "server"))
    private val ana = stub.users.first { it.username == "ana" }

    @After fun stop() {
        stub.stop()
        tmp.deleteRecursively()
    }

    private fun await(what: String, cond: () -> Boolean) = try {
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); cond() }
    } catch (e: Throwable) {
        val roots = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().size
        val tree = (0 until roots).joinToString("\n") { compose.onAllNodes(androidx.compose.ui.test.isRoot())[it].printToString() }
        throw AssertionError("timed out waiting for $what\n$tree", e)
    }

    private fun shown(m: androidx.compose.ui.test.SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()

    private fun tap(tag: String) {
        await(tag) { shown(hasTestTag(tag)) }
        compose.onNodeWithTag("folders_tab").performScrollToNode(hasTestTag(tag))
        compose.onNodeWithTag(tag).performClick()
    }

    private fun openFolders() {
        compose.onNodeWithTag("login_show_connection").performClick()
        compose.onNodeWithTag("login_base_url").performTextClearance()
        compose.onNodeWithTag("login_base_url").performTextInput(stub.baseUrl)
        compose.onNodeWithTag("login_username").performTextInput("ana")
        compose.onNodeWithTag("login_password").performTextInput("ana12345")
        compose.onNodeWithTag("login_button").performScrollTo().performClick()
        await("home") { shown(hasTestTag("tab_Folders")) }
        compose.onNodeWithTag("tab_Folders").performClick()
        await("folders") { shown(hasTestTag("folder_check_private:Mis cosas")) }
    }

    @Test
    fun scanTwoFoldersKeepBySizeAndDelete() {
        stub.addTrack("private", "A/Tema.wav", "Tema", "Ana", ana)
        stub.addTrack("private", "B/Tema.wav", "Tema", "Ana", ana)
        val root = stub.root("private", ana)
        val small = File(root, "A/Tema.wav").apply { setLastModified(System.currentTimeMillis()) }
        val large = File(root, "B/Tema.wav").apply { appendBytes(ByteArray(512)); setLastModified(System.currentTimeMillis() - 86_400_000L) }
        openFolders()
        tap("folder_check_private:A")
        tap("folder_check_private:B")
        compose.onNodeWithText("Más grande").performClick()
        tap("folders_scan")
        tap("folders_delete_exact") // one group, the smaller (newer) copy is redundant by size
        compose.onNodeWithText("Eliminar duplicados exactos (1)").assertExists()
        compose.onNodeWithTag("folders_delete_confirm").performClick()
        await("delete") { !small.exists() && shown(hasText("1 archivos eliminados")) }
        assertTrue(large.isFile)
    }

    @Test
    fun exportPrivateMusicAndSeeItPublic() {
        openFolders()
        compose.onNodeWithText("1 carpetas privadas listas para exportar.").assertExists()
        tap("folders_export_private")
        await("export") { shown(hasText("1 carpetas: 1 copiados, 0 omitidos, 0 referencias actualizadas")) }
        assertTrue(File(stub.dataDir, "public/Mis cosas/Ana - Demo.wav").isFile)
        compose.onNodeWithText("Actualizar").performClick()
        await("public folder listed") { shown(hasTestTag("folder_check_public:Mis cosas")) }
    }

    @Test
    fun keepRule() {
        fun item(path: String, size: Long, mtime: Long) = DuplicateItem("public", path, path, "", size, mtime)
        val big = item("big", 200, 1)
        val newest = item("new", 100, 9)
        val bigNew = item("bignew", 200, 5)
        // Size: the largest, ties broken by the newest; Recent: the newest, ties broken by the largest.
        assertEquals(bigNew, pickDuplicateToKeep(listOf(big, newest, bigNew), DupKeepRule.Size))
        assertEquals(newest, pickDuplicateToKeep(listOf(big, newest, bigNew), DupKeepRule.Recent))
        assertEquals(big, pickDuplicateToKeep(listOf(item("small", 100, 1), big), DupKeepRule.Recent))
        assertTrue(AppViewModelPickKeepThenBySize(AppViewModelPickKeepByMtime()).compare(newest, big) > 0)
        assertFalse(AppViewModelPickKeepThenByMtime(AppViewModelPickKeepBySize()).compare(newest, big) > 0)
    }
}
