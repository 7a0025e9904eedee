package com.normenia.presentation.views.fragments

import android.app.Dialog
import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.view.Display
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.normenia.presentation.views.DisplayState
import com.normenia.presentation.views.SecondaryDisplayViewModel
import com.normenia.presentation.views.SecondaryViewModelFactory

/**
 * A screen of the customer display: a dialog fragment whose dialog is a Presentation on the given
 * display. PresentationManager dismisses the screen shown before it.
 */
abstract class BasePresentationFragment : DialogFragment() {

    lateinit var ctx: Context
        private set
    private lateinit var display: Display
    private var key = 0

    fun setDisplay(ctx: Context, display: Display) {
        this.ctx = ctx
        this.display = display
        key = PresentationManager.addPresentation(this)
    }

    /**
     * When set, follows the activity's display state from creation to destruction.
     */
    protected open val displayObserver: Observer<DisplayState>? = null
    protected var states: LiveData<DisplayState>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val observer = displayObserver ?: return
        val activity = ctx as FragmentActivity
        states = ViewModelProviders.of(activity, SecondaryViewModelFactory())
            .get(SecondaryDisplayViewModel::class.java).stateLiveData
        states?.observe(activity, observer)
    }

    override fun onDestroy() {
        super.onDestroy()
        displayObserver?.let { states?.removeObserver(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Presentation(ctx, display)

    fun show() {
        if (!isAdded) {
            show((ctx as FragmentActivity).supportFragmentManager, javaClass.simpleName)
        }
        PresentationManager.show(key)
    }

    /**
     * Takes the screen off the display, e.g. when the display is gone.
     */
    fun reset() {
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }
}
