package com.normenia.presentation.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normenia.linkpos.R
import com.normenia.presentation.domain.CheckoutCartModel
import com.normenia.presentation.domain.DisplayStateRepository
import com.normenia.presentation.views.CheckoutState
import com.normenia.presentation.views.DisplayState
import com.normenia.presentation.views.IdleState
import com.normenia.presentation.views.OrderItemRecycleViewAdaptor
import com.normenia.presentation.views.PaymentState
import com.normenia.presentation.views.SecondaryDisplayViewModel
import com.normenia.presentation.views.SecondaryViewModelFactory
import com.normenia.utils.ImageUtil

import java.util.Calendar

class OrderPresentationFragment : BasePresentationFragment() {

    companion object {

        /**
         * Builds the fragment and passes it the context and target display before returning it.
         */
        fun new(ctxt: Context, display: Display): OrderPresentationFragment {
            val frag = OrderPresentationFragment()
            frag.setDisplay(ctxt, display)
            return frag
        }

    }

    /**
     * Scoped to the host activity, so every fragment under the same activity shares one instance
     * and its state.
     */
    private lateinit var viewModel: SecondaryDisplayViewModel
    /**
     * Lazy and held by the fragment, so the same adapter is reattached each time the view is
     * recreated.
     */
    private val orderItemAdaptor: OrderItemRecycleViewAdaptor by lazy {
        OrderItemRecycleViewAdaptor()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base fragment's ctx must be a FragmentActivity, or this cast throws
        // ClassCastException.
        val activity = ctx as FragmentActivity
        val factory = SecondaryViewModelFactory()
        viewModel = ViewModelProviders.of(activity, factory)
            .get(SecondaryDisplayViewModel::class.java)
        // The activity is the lifecycle owner, so the observer outlives this fragment's view; that
        // is why the observer is removed in onDestroy.
        viewModel.stateLiveData.observe(activity, stateObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.order_layout, container, false)
        // Uses the freshly inflated view, because this.view is not set until onCreateView returns.
        initializeRecycleView(view)
        // Throws if the fragment is not attached; the pattern gets the current calendar year as
        // its argument.
        val pattern = context!!.getString(R.string.copyright)
        val copyrightText = String.format(pattern, Calendar.getInstance().get(Calendar.YEAR))
        val txtCopyright = view.findViewById<TextView>(R.id.copyright)
        txtCopyright.text = copyrightText
        return view
    }

    private fun refreshOrderView(cart: CheckoutCartModel) {
        val adImage = this.view?.findViewById<ImageView>(R.id.adImage)
        adImage?.setImageBitmap(cart.adImage)

        // A member counts as present only with a non-empty id; for example, an empty id with a
        // non-empty login QR string hides the member block and shows the QR code.
        val isShowingMember = cart.member?.id?.isNotEmpty() == true
        val isShowingLoginQrCode = cart.member?.miniProgramLoginQrCode?.isNotEmpty() == true
        toggleShowMember(isShowingMember)
        toggleShowLoginQrCode(!isShowingMember && isShowingLoginQrCode)

        // Inside apply, this is the nullable TextView, hence the safe call.
        val storeName = this.view?.findViewById<TextView>(R.id.storeName).apply {
            this?.text = cart.storeName
        }

        if (isShowingMember) {
            val memberName = this.view?.findViewById<TextView>(R.id.memberName)
            memberName?.text = cart.member?.name
            val memberPhone = this.view?.findViewById<TextView>(R.id.memberPhone)
            memberPhone?.text = cart.member?.phone
            val memberPoint = this.view?.findViewById<TextView>(R.id.memberPoint)
            memberPoint?.text = cart.member?.points
        } else {
            if (isShowingLoginQrCode) {
                val content = cart.member?.miniProgramLoginQrCode
                // Regenerates the login QR bitmap from its string content on every refresh.
                val image = ImageUtil.getBitmapImageFromString(
                    content,
                    DisplayStateRepository.QRCodeType.URL,
                    200
                )
                this.view?.findViewById<ImageView>(R.id.miniProgramLoginQrCode)?.setImageBitmap(
                    image
                )
            }
        }

        val discount = this.view?.findViewById<TextView>(R.id.discount)
        discount?.text = "-" + cart.discount
        val total = this.view?.findViewById<TextView>(R.id.total)
        total?.text = cart.priceSummary
        val surcharge = this.view?.findViewById<TextView>(R.id.surcharge)
        surcharge?.text = "+" + cart.surcharge
        // Hands the cart items to the adapter, which redraws the order list.
        orderItemAdaptor.updateData(cart.items)
    }

    /**
     * The order list and the payment QR container are shown one at a time. Turning payment on also
     * hides the login QR code. Turning it off leaves the login QR code as the last
     * refreshOrderView set it.
     */
    private fun switchToPayment(on: Boolean) {
        val orderItemsRecyclerView =
            this.view?.findViewById<RecyclerView>(R.id.OrderItemsRecyclerView)
        orderItemsRecyclerView?.visibility = if (on) View.GONE else View.VISIBLE
        val qrCodeContainer =
            this.view?.findViewById<ConstraintLayout>(R.id.QrCodeConstraintLayout)
        qrCodeContainer?.visibility = if (on) View.VISIBLE else View.GONE
        if (on) {
            toggleShowLoginQrCode(false)
        }
    }

    /**
     * The store name is shown only when the member block is hidden, and vice versa.
     */
    private fun toggleShowMember(flag: Boolean) {
        val storeName = this.view?.findViewById<TextView>(R.id.storeName)
        storeName?.visibility = if (flag) View.GONE else View.VISIBLE
        val memberAvatar = this.view?.findViewById<ImageView>(R.id.memberAvatar)
        memberAvatar?.visibility = if (flag) View.VISIBLE else View.GONE
        val memberName = this.view?.findViewById<TextView>(R.id.memberName)
        memberName?.visibility = if (flag) View.VISIBLE else View.GONE
        val memberPhone = this.view?.findViewById<TextView>(R.id.memberPhone)
        memberPhone?.visibility = if (flag) View.VISIBLE else View.GONE
        val iconPoint = this.view?.findViewById<ImageView>(R.id.iconPoint)
        iconPoint?.visibility = if (flag) View.VISIBLE else View.GONE
        val memberPoint = this.view?.findViewById<TextView>(R.id.memberPoint)
        memberPoint?.visibility = if (flag) View.VISIBLE else View.GONE
    }

    private fun toggleShowLoginQrCode(flag: Boolean) {
        val qrCode = this.view?.findViewById<ImageView>(R.id.miniProgramLoginQrCode)
        qrCode?.visibility = if (flag) View.VISIBLE else View.GONE
    }

    private fun initializeRecycleView(view: View) {
        val linearLayoutManager = LinearLayoutManager(ctx)
        val mRecyclerView =
            view.findViewById(R.id.OrderItemsRecyclerView) as RecyclerView
        mRecyclerView.apply {
            layoutManager = linearLayoutManager
            adapter = orderItemAdaptor
        }
    }

    /**
     * A checkout state refreshes the cart before switching to the list, so the refresh's login QR
     * visibility is kept. An idle state clears the three images but leaves text and visibility
     * unchanged.
     */
    private val stateObserver = Observer<DisplayState> { state ->
        if (state != null) {
            when (state) {
                is CheckoutState -> {
                    refreshOrderView(state.cart)
                    switchToPayment(false)
                }

                is PaymentState -> {
                    val qrCode = this.view?.findViewById<ImageView>(R.id.SuperPayQrCode)
                    qrCode?.setImageBitmap(state.qrModel.image)
                    switchToPayment(true)
                }

                is IdleState -> {
                    val adImage = this.view?.findViewById<ImageView>(R.id.adImage)
                    adImage?.setImageDrawable(null)
                    val miniProgramLoginQrCode =
                        this.view?.findViewById<ImageView>(R.id.miniProgramLoginQrCode)
                    miniProgramLoginQrCode?.setImageDrawable(null)
                    val superPayQrCode = this.view?.findViewById<ImageView>(R.id.SuperPayQrCode)
                    superPayQrCode?.setImageDrawable(null)
                }

                else -> {}
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.stateLiveData.removeObserver(stateObserver)
    }

}
