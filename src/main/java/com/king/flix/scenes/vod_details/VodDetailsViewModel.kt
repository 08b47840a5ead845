/*
 * View model for a VOD details screen. It looks up other qualities of the current item through the
 * search repository, loads seasons and episodes from the series flow, and merges them with the
 * details that refresh loads. refresh writes into the shared details state that episodes reads, so
 * details appear only after a refresh has collected a value.
 */
package com.king.flix.scenes.vod_details

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import di.injection
import catalog.Movie
import catalog.Series
import catalog.VodCategory
import catalog.VodItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import core.Logger
import org.kodein.di.instance
import repository.SearchRepository
import repository.VodDetails
import seasons.Episode
import seasons.Season
import seasons.loadSeasons
import state.ListState
import ui.describeError

class VodDetailsViewModel(
    private val vod: StateFlow<Result<VodItem>?>,
    private val series: Flow<Series?>,
) : ViewModel() {
    private val details = MutableStateFlow<VodDetails?>(null)

    @OptIn(ExperimentalCoroutinesApi::class)
    val otherQualities = vod
        .distinctUntilChangedBy { it?.getOrNull()?.id }
        .mapLatest { result ->
            val item = result?.getOrNull()
            val search: SearchRepository by injection.di.instance()
            val qualities = when (item) {
                is Movie -> search.findQualities(VodCategory.Type.Movies, item.id)
                is Series -> search.findQualities(VodCategory.Type.Series, item.id)
                null -> null
            }
            // An empty list counts as no other qualities
            if (qualities.isNullOrEmpty()) null else qualities
        }

    private val seasons: Flow<Pair<List<Season>, List<Episode>>> = series.map { value ->
        value?.let { loadSeasons(it) } ?: Pair(emptyList(), emptyList())
    }

    /**
     * Each emission is an array holding the seasons pair and the current details; until the
     * seasons flow emits, collectors see only Loading.
     */
    val episodes: Flow<Any?> = combine<Any?, Any?>(seasons, details) { it }
        .onStart { emit(ListState.Loading) }

    fun refresh(source: Flow<VodDetails>) {
        viewModelScope.launch {
            val context: Context by injection.di.instance()
            val result = vod.value
            if (result != null && result.isFailure) {
                // isFailure guarantees exceptionOrNull is non-null here.
                describeError(context) { result.exceptionOrNull()!! }
            }
            launch {
                // onCompletion sits upstream of catch, so the one-second delay runs on success and
                // on error, and the catch handler runs only after that wait.
                source
                    .onCompletion { delay(1000) }
                    .catch { cause ->
                        Logger.error(throwable = cause)
                        // Clears any earlier details so episodes stops showing stale data after a
                        // failed load.
                        details.value = null
                    }
                    .collect { details.value = it }
            }
        }
    }
}
