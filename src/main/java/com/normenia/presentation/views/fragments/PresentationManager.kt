/*
 * Keeps presentation fragments in a registry keyed by increasing integers, and switches between
 * them through a singleton Handler. show posts a message, delayed by 200 ms, whose what is a key.
 * handleMessage dismisses the previously recorded fragment and records the new key; it does not
 * show anything itself. dismissAll dismisses every added fragment, empties the registry and drops
 * pending messages.
 */
package com.normenia.presentation.views.fragments

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.SparseArray

import java.util.concurrent.atomic.AtomicInteger

/**
 * The no-argument Handler constructor binds to the Looper of the thread that first touches this
 * object.
 */
@SuppressLint("HandlerLeak")
object PresentationManager : Handler() {

    private var key = AtomicInteger()
    /**
     * Starts at 0, which is never a registered key, so the first message only records its key.
     */
    private var lastKey = AtomicInteger(0)
    private val sparseArray = SparseArray<BasePresentationFragment>()

    /**
     * Keys start at 1 and are never reused, even after dismissAll clears the registry.
     */
    fun addPresentation(preso: BasePresentationFragment): Int {
        sparseArray.put(key.incrementAndGet(), preso)
        return key.get()
    }

    // The message's "what" is the key of the presentation to show; the previously shown one is dismissed.
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        if (sparseArray.size() == 0) {
            return
        } else {
            // Example: show(1) with lastKey 0 finds nothing and records 1; show(2) then dismisses
            // fragment 1 if it is added and records 2.
            val elem: BasePresentationFragment? = sparseArray[lastKey.get()]
            if (elem == null) {
                lastKey.getAndSet(msg!!.what)
                return
            }
            // Repeating the key that is already recorded changes nothing.
            if (msg != null && lastKey.get() == msg.what) {
                return
            }
            val lastElem: BasePresentationFragment? = sparseArray[lastKey.get()]
            if (lastKey.get() > 0 && lastElem != null && lastElem.isAdded) {
                lastElem.dismiss()
            }
            lastKey.getAndSet(msg!!.what)
        }
    }

    fun show(index: Int) {
        this.sendEmptyMessageDelayed(index, 200)
    }

    fun dismissAll() {
        if (sparseArray.size() == 0) {
            return
        } else {
            for (i in 0 until sparseArray.size()) {
                val key: Int = sparseArray.keyAt(i)
                val fragment: BasePresentationFragment? = sparseArray[key]
                if (fragment != null && fragment.isAdded) {
                    fragment.dismiss()
                }
            }
            sparseArray.clear()
            // lastKey is not reset, but it now points at a cleared entry, so the next message only
            // records its key.
            removeCallbacksAndMessages(null)
        }
    }
}
