/*
 * Shows non-null errors from the view model in the fragment's error dialog, with each error's
 * message in the text.
 */
package com.king.flix.scenes.vod_player

import androidx.appcompat.app.AlertDialog
import com.king.flix.R
import com.king.flix.utils.withMain
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/**
 * collectLatest cancels a pending delay when a newer error arrives, so only the latest of several
 * quick errors is shown.
 */
suspend fun ErrorFlowCollector(model: VodPlayerViewModel, fragment: VodPlayerFragment) = model.errors.filterNotNull().collectLatest {
    // Wait briefly before showing the error dialog.
    delay(500L)
    withMain {
        val errorDialog: AlertDialog = fragment.errorDialog.value
        errorDialog.setMessage(fragment.getString(R.string.an_error_occured, it.message))
        errorDialog.show()
    }
}
