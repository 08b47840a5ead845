/*
 * Shared helpers for the Robolectric tests. idleUntil polls a condition while advancing the main
 * looper and letting real time pass, and idleFor and resumed are built on it. AppTest gives each
 * test a temporary folder and a synchronous WorkManager, and it writes media and playlist files
 * there. StandIn runs StandInServer.java in a separate JVM and blocks until it prints its
 * listening line.
 */
package com.king.flix

import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import di.injection
import java.io.Closeable
import java.io.File
import java.time.Duration
import models.Playlist
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import preferences.AppPreferences

/** Runs the main looper (and real time, for the app's background threads) until [condition] holds. */
fun idleUntil(timeoutMs: Long = 10_000, message: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "$message not met in $timeoutMs ms" }
        // Each round advances the looper clock by 10 ms, running tasks that come due, then sleeps
        // 10 ms so that background threads, which that clock does not drive, also progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

fun idleFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    // The limit is 5 s beyond the wait itself, so idleFor(100) waits about 100 ms under a 5,100 ms
    // limit and never fails early.
    idleUntil(ms + 5_000) { System.currentTimeMillis() >= end }
}

/** The resumed fragment of type [T] in the nav host, once there is one. */
inline fun <reified T> LegacyActivity.resumed(): T {
    var found: T? = null
    idleUntil(message = T::class.simpleName!!) {
        // When several fragments of type T are resumed, the one added last wins; the loop only
        // ends with found set, so the !! below cannot fail.
        found = navHostFragment.childFragmentManager.fragments.lastOrNull { it is T && it.isResumed } as T?
        found != null
    }
    return found!!
}

/** The stand-in server of stubs/, on the port that base_url names. */
class StandIn(folder: File) : Closeable {
    private val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/StandInServer.java", "8765", folder.path)
        .redirectErrorStream(true).start()

    init {
        val lines = process.inputStream.bufferedReader()
        // At end of stream readLine gives null, and null == false is false, so the loop also stops
        // if the process exits without listening; there is no timeout.
        while (lines.readLine()?.startsWith("listening") == false) Unit
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

abstract class AppTest {
    @get:Rule val temp = TemporaryFolder()

    val app get() = RuntimeEnvironment.getApplication() as NexTvApplication
    val preferences get() = injection.di.direct.instance<AppPreferences>()

    @Before
    fun testWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** Starts the activity as the launcher does. */
    fun launch(): ActivityController<LegacyActivity> = Robolectric.buildActivity(
        LegacyActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LegacyActivity::class.java.name)
    ).setup()

    /** A copy of the test media at [path] under the temp folder, as a file: URL. */
    fun media(path: String): String {
        val file = File(temp.root, path)
        file.parentFile.mkdirs()
        // Every path gets the same /media/tracks.mkv resource, so seeded items differ only in
        // their paths.
        javaClass.getResourceAsStream("/media/tracks.mkv")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.toURI().toString()
    }

    /** Makes the playlist of these "#EXTINF line" to URL entries the current one. */
    fun seedPlaylist(vararg entries: Pair<String, String>) {
        // newFile throws if playlist.m3u already exists in the folder, so seedPlaylist works once
        // per test.
        val file = temp.newFile("playlist.m3u")
        file.writeText("#EXTM3U\n" + entries.joinToString("") { (info, url) -> "$info\n$url\n" })
        preferences.playlist = Playlist(5, "Test", file.toURI().toString())
    }
}
