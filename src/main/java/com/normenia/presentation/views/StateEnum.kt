/*
 * The four kinds of display state that DisplayState subclasses pass as their type.
 */
package com.normenia.presentation.views

enum class StateEnum{
    DEFAULT,
    IDLE,
    CHECKOUT,
    PAYMENT
}
