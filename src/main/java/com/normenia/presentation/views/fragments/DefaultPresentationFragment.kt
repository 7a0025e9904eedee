package com.normenia.presentation.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.normenia.linkpos.R
import com.normenia.presentation.views.DefaultState
import com.normenia.presentation.views.DisplayState
import com.normenia.presentation.views.SecondaryDisplayViewModel
import com.normenia.presentation.views.SecondaryViewModelFactory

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

    private lateinit var viewModel: SecondaryDisplayViewModel

    private val stateObserver = Observer<DisplayState> { state ->
        if (state is DefaultState) {
            view?.findViewById<TextView>(R.id.message)?.text = state.message
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = ctx as FragmentActivity
        viewModel = ViewModelProviders.of(activity, SecondaryViewModelFactory())
            .get(SecondaryDisplayViewModel::class.java)
        viewModel.stateLiveData.observe(activity, stateObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.presentation_default, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.stateLiveData.value?.let { stateObserver.onChanged(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.stateLiveData.removeObserver(stateObserver)
    }
}
