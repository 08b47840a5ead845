/*
 * Base for WorkManager uploads. Subclasses implement workInternal, getting the CloudClient lazily
 * through resolver and the stored playlist through loadPlaylist; doWork maps the kotlin.Result
 * onto the worker's Result.
 */
package com.king.flix.utils.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.king.flix.NexTvApplication
import di.injection
import models.Playlist
import org.kodein.di.direct
import org.kodein.di.instance
import preferences.AppPreferences

/** A cloud upload: the Result of [workInternal] becomes the worker's; a failure is reported to the user. */
abstract class CloudSyncWorker(app: Context, params: WorkerParameters) : CoroutineWorker(app, params) {
    val resolver: Lazy<CloudClient> = lazy { injection.di.direct.instance() }

    fun loadPlaylist(): Playlist? = injection.di.direct.instance<AppPreferences>().playlist

    abstract suspend fun workInternal(): kotlin.Result<*>

    /**
     * Inside the worker, the bare Result is WorkManager's ListenableWorker.Result. A failure
     * reports its message and ends the work without a retry.
     */
    override suspend fun doWork(): Result = workInternal().fold({ Result.success() }) {
        (applicationContext as NexTvApplication).report("Upload failed: ${it.message}")
        Result.failure()
    }
}
