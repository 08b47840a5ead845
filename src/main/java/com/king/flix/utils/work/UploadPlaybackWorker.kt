/*
 * Syncs playbacks through the inherited resolver as this worker's job.
 */
package com.king.flix.utils.work

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Upload playback data.
 */
class UploadPlaybackWorker(
    app: Context,
    params: WorkerParameters
) : CloudSyncWorker(app, params) {
    override suspend fun workInternal(): kotlin.Result<*> {
        // withContext runs the sync on the IO pool and returns its Result unchanged as the
        // outcome.
        return withContext(Dispatchers.IO) {
            resolver.value.syncPlaybacks()
        }
    }
}
