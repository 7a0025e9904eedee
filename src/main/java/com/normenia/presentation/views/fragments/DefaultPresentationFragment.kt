/*
 * The default-state screen of the customer display. new registers the fragment with
 * PresentationManager through setDisplay. The inflated layout supplies the message TextView, and
 * the observer writes the message of each DefaultState into it.
 */
package com.normenia.presentation.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import com.normenia.linkpos.R
import com.normenia.presentation.views.DefaultState
import com.normenia.presentation.views.DisplayState

/**
 * Shows the default state's message.
 */
class DefaultPresentationFragment : BasePresentationFragment() {

    companion object {
        fun new(ctxt: Context, display: Display): DefaultPresentationFragment {
            val frag = DefaultPresentationFragment()
            frag.setDisplay(ctxt, display)
            return frag
        }
    }


    /**
     * States of any other type are ignored, so the last message stays shown.
     */
    override val displayObserver = Observer<DisplayState> { state ->
        if (state is DefaultState) {
            view?.findViewById<TextView>(R.id.message)?.text = state.message
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.presentation_default, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer can fire before the view exists, when it finds nothing to update. The
        // latest state is therefore replayed once the view is made.
        states?.value?.let { displayObserver.onChanged(it) }
    }
}
