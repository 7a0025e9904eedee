/*
 * Base class whose type field tells which StateEnum kind a state is.
 */
package com.normenia.presentation.views

abstract class DisplayState(val type: StateEnum) {

}
