/*
 * Runs an advertisement slideshow on the customer display. Each IdleState replaces the slides and
 * restarts from the first image. The nextSlide runnable shows one image and then reposts itself on
 * a main-looper handler. Pending runs are removed before every restart and when the view is
 * destroyed, so only one chain of posts runs at a time.
 */
package com.normenia.presentation.views.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.normenia.linkpos.R
import com.normenia.presentation.domain.AdvertisementSlides
import com.normenia.presentation.views.DisplayState
import com.normenia.presentation.views.IdleState

/**
 * Shows the idle state's slides in turn, each for the slides' interval in seconds.
 */
class IdlePresentationFragment : BasePresentationFragment() {

    companion object {
        fun new(ctxt: Context, display: Display): IdlePresentationFragment {
            val frag = IdlePresentationFragment()
            frag.setDisplay(ctxt, display)
            return frag
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var slides: AdvertisementSlides? = null
    private var index = 0

    private val nextSlide = object : Runnable {
        override fun run() {
            val images = slides?.fetchImages().orEmpty()
            // With no slides or no images the chain stops without reposting. A later IdleState or
            // a new view starts it again.
            if (images.isEmpty()) return
            // The modulo covers a list that changed size between runs: index 4 with 3 images shows
            // images[1].
            view?.findViewById<ImageView>(R.id.slide)?.setImageBitmap(images[index % images.size].image)
            index = (index + 1) % images.size
            // The interval is in seconds, so an interval of 5 posts the next slide after 5000 ms.
            handler.postDelayed(this, slides!!.interval() * 1000L)
        }
    }

    override val displayObserver = Observer<DisplayState> { state ->
        if (state is IdleState) {
            // Cancelling first keeps a new state from running alongside the old chain.
            handler.removeCallbacks(nextSlide)
            slides = state.ads
            index = 0
            // Without a view the slides are only stored; onViewCreated starts them.
            if (view != null) nextSlide.run()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.presentation_idle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view would otherwise start a second chain beside any pending one.
        handler.removeCallbacks(nextSlide)
        if (slides != null) nextSlide.run()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(nextSlide)
    }
}
