/*
 * Declares a sealed, memberless base type for main-thread coroutine dispatchers.
 */
package app.dispatch.main

import kotlinx.coroutines.MainCoroutineDispatcher

internal sealed class MainDispatcher : MainCoroutineDispatcher()
