/*
 * Exposes the string saved under "audio_result" on the previous back-stack entry's saved state as
 * a flow, with null values skipped.
 */
package com.king.flix.scenes.vod_player

import androidx.lifecycle.asFlow
import androidx.navigation.fragment.findNavController
import com.king.flix.utils.withMain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach

suspend fun AudioResultFlow(fragment: VodPlayerFragment): Flow<String> {
    val navController = fragment.findNavController()
    // This throws if there is no previous entry, so the fragment must not be the first destination
    // on the back stack.
    val lastBackStackEntry = navController.previousBackStackEntry!!
    val resultFlow = lastBackStackEntry.savedStateHandle.getLiveData<String?>("audio_result").asFlow()
        return resultFlow.filterNotNull().onEach {
            withMain {
                // The stored value is read but not used
                navController.previousBackStackEntry?.savedStateHandle?.get<String>("audio_result")
            }
        }
}
