/*
 * Exposes foreground state as a StateFlow that onResume and onPause switch. Each onPause also
 * queues the three upload workers.
 */
package core

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.king.flix.utils.work.UploadGroupsWorker
import com.king.flix.utils.work.UploadPlaybackWorker
import com.king.flix.utils.work.UploadPlaylistWorker
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Records whether the app is in the foreground; leaving it starts the cloud uploads.
 */
class ForegroundManager(private val context: Context) {
    val isForeground = MutableStateFlow(false)

    fun onResume() {
        isForeground.value = true
    }

    fun onPause() {
        isForeground.value = false
        val workManager = WorkManager.getInstance(context)
        listOf(UploadGroupsWorker::class.java, UploadPlaybackWorker::class.java, UploadPlaylistWorker::class.java).forEach {
            // Unique work is named after the worker class and uses REPLACE, so a pause while an
            // earlier upload is still queued cancels it and queues a new one; at most one of each
            // waits.
            workManager.enqueueUniqueWork(it.simpleName, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(it))
        }
    }
}
