/*
 * Returns a SecondaryDisplayViewModel backed by the DisplayStateRepository object for whatever
 * modelClass is requested; the cast to T is unchecked.
 */
package com.normenia.presentation.views

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.normenia.presentation.domain.DisplayStateRepository

class SecondaryViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SecondaryDisplayViewModel(DisplayStateRepository) as T
    }
}
