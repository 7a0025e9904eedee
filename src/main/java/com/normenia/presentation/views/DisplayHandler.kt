package com.normenia.presentation.views

import android.os.Handler
import android.view.Display

import androidx.fragment.app.FragmentActivity

import com.commonsware.cwac.preso.PresentationHelper
import com.normenia.presentation.views.fragments.BasePresentationFragment
import com.normenia.presentation.views.fragments.DefaultPresentationFragment
import com.normenia.presentation.views.fragments.IdlePresentationFragment
import com.normenia.presentation.views.fragments.OrderPresentationFragment

class DisplayHandler (val context: FragmentActivity) : Handler(), PresentationHelper.Listener {

    private var activePreso: BasePresentationFragment? = null
    private var presentations: MutableMap<String, BasePresentationFragment> = mutableMapOf()

    private lateinit var currentDisplay: Display
    var activeState: DisplayState? = null

    companion object {
        var TAG: String = DisplayHandler::class.java.getName()
            private set
    }

    private fun mapStateToDisplay(state: StateEnum, context: FragmentActivity, display: Display): BasePresentationFragment {
        return when(state){
            StateEnum.IDLE -> {
                IdlePresentationFragment.new(context, display)
            }
            StateEnum.CHECKOUT -> {
                OrderPresentationFragment.new(context, display)
            }
            // Throws until showPreso has filled CHECKOUT; changePreso then caches that same
            // fragment under the PAYMENT key too.
            StateEnum.PAYMENT -> {
                // Payment reuses the checkout presentation
                presentations[StateEnum.CHECKOUT.name] ?: throw RuntimeException("no checkout presentation available yet")
            }
            else -> {
                DefaultPresentationFragment.new(context, display)
            }
        }
    }

    private fun initPresentations(){
        presentations[StateEnum.IDLE.name] = mapStateToDisplay(StateEnum.IDLE, context, currentDisplay)
        presentations[StateEnum.CHECKOUT.name] = mapStateToDisplay(StateEnum.CHECKOUT, context, currentDisplay)
    }

    @Synchronized
    fun changePreso(state: DisplayState) {
        // Each type is built once per display and reused; before showPreso sets currentDisplay,
        // building any uncached type throws on the lateinit access.
        if(!presentations.contains(state.type.name)){
            presentations[state.type.name] = mapStateToDisplay(state.type, context, currentDisplay)
        }
        activeState = state
        activePreso = presentations[state.type.name]
        activePreso?.show()
    }

    override fun clearPreso(switchToInline: Boolean) {
        // Only the active fragment is reset; cached fragments stay in the map for later reuse.
        activePreso?.reset()
    }

    override fun showPreso(display: Display) {
        currentDisplay = display
        // Fragments built for an earlier display are dropped: IDLE and CHECKOUT are built again for
        // this display, and other types when they are next shown.
        presentations.clear()
        initPresentations()
        // Shows the active state again on this display; no-op if none yet.
        activeState?.let { changePreso(it) }
    }

    fun hasSecondaryEnabled(): Boolean{
        // True once showPreso has run; nothing here sets it back.
        return this::currentDisplay.isInitialized
    }
}
