package com.king.flix.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [block] on the main thread and returns its result. */
suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T = withMain(block)

suspend fun <T> onMainThread(block: suspend CoroutineScope.() -> T): T = withMain(block)

suspend fun <T> onMain(block: suspend CoroutineScope.() -> T): T = withMain(block)

suspend fun <T> runOnMain(block: suspend CoroutineScope.() -> T): T = withMain(block)

suspend fun <T> runOnUiReady(block: suspend CoroutineScope.() -> T): T = withMain(block)

suspend fun <T> withDefaultContext(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Default, block)
