@file:JvmName("DisplayStateRepositoryKt")

package com.normenia.presentation.domain

import com.normenia.presentation.views.DefaultState
import com.normenia.presentation.views.DisplayState

/**
 * Shared fallback when no state of a type is cached. It also seeds the cache under DEFAULT.
 */
val defaultState: DisplayState = DefaultState("Helo, there!")
