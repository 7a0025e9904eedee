/*
 * Display state holding a plain message, tagged with the DEFAULT type.
 */
package com.normenia.presentation.views

data class DefaultState(val message: String): DisplayState(
    type = StateEnum.DEFAULT
)
