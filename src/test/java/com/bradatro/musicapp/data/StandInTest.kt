package com.bradatro.musicapp.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bradatro.musicapp.stubs.MusicServerStub
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before

// Starts the server stand-in (stubs/) for each test; the repository is the app's own, pointed at it.
abstract class StandInTest {
    lateinit var stub: MusicServerStub
    lateinit var dir: File

    @Before
    fun startStub() {
        dir = Files.createTempDirectory("stub").toFile()
        stub = MusicServerStub.start(File(dir, "data"))
        SessionStore.clear()
    }

    @After
    fun stopStub() {
        stub.stop()
        dir.deleteRecursively()
    }

    /**
     * Asserts the login, so a refused user fails the test here; the default base reads stub at
     * call time, so startStub must have run first.
     */
    fun repo(user: String = "ana", password: String = "ana12345", base: String = stub.baseUrl): MusicRepository =
        MusicRepository(ApplicationProvider.getApplicationContext<Context>()).apply {
            setBaseUrl(base)
            assertTrue(runBlocking { login(user, password) })
        }
}
