package com.king.flix.utils.work

import android.content.Context
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Upload playlist data.
 */
class UploadPlaylistWorker(
    app: Context,
    params: WorkerParameters
) : CloudSyncWorker(app, params) {
    override suspend fun workInternal(): kotlin.Result<*> {
        // loadPlaylist() is also called inside this IO context, so loading happens off the
        // caller's dispatcher.
        return withContext(Dispatchers.IO) {
            // The resolver is obtained before the playlist is loaded
            resolver.value.syncPlaylist(loadPlaylist())
        }
    }
}
