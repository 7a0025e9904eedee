/*
 * Holds the current display state as LiveData, starting with a default message. updateState posts
 * each new state, so it can be called from any thread.
 */
package com.normenia.presentation.views

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.normenia.presentation.domain.DisplayStateRepository

class SecondaryDisplayViewModel constructor(private val stateRepo: DisplayStateRepository) : ViewModel() {

    val stateLiveData = MutableLiveData<DisplayState>()

    init {
        stateLiveData.value = DefaultState(message = "Hello world!")
    }

    fun updateState(state: DisplayState){
        stateLiveData.postValue(state)
    }
}
