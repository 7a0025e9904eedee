/*
 * Drives the customer display through the presentation module. Each test calls module methods with
 * JSON from the order, slides and png builders, then finds the fragment of the expected kind and
 * reads views inside its Presentation dialog. shown also requires that dialog to be showing on a
 * display other than the default. Timed behaviour is stepped by later, which advances the paused
 * main looper, so slide changes and the delayed removal of an earlier screen happen exactly when
 * the test says.
 */
package com.normenia.presentation

import android.app.Presentation
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.Display
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.normenia.linkpos.AppHarness
import com.normenia.linkpos.R
import com.normenia.presentation.domain.DisplayStateRepository
import com.normenia.presentation.views.fragments.BasePresentationFragment
import com.normenia.presentation.views.fragments.DefaultPresentationFragment
import com.normenia.presentation.views.fragments.IdlePresentationFragment
import com.normenia.presentation.views.fragments.OrderPresentationFragment
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

/**
 * The customer display, through the "presentation" module of the app as it starts with a
 * presentation display attached: order, payment QR, idle slides, and the screens behind them.
 */
@RunWith(RobolectricTestRunner::class)
class PresentationModuleTest {
    private val p = "presentation"
    private val ad = File("examples/ad.png").absoluteFile
    private val member = """{"id":"m-7","name":"Alice","points":"120","phone":"0400 000 000"}"""
    /**
     * Prices are in cents: price 1650 is shown as $16.50, and the selection price 200 as +$2.00.
     */
    private val item = """{"product":{"name":"Noodles","enName":"Beef Noodles","price":1650},"quantity":2,
        "status":"NEW","unitPrice":1650,"note":"no onion","options":[{"name":"Size","code":"s","extraCharge":0,
        "selections":[{"name":"Large","value":"l","price":200,"quantity":1}]}]}"""

    private fun order(member: String = this.member, items: String = item) =
        """{"order":{"member":$member,"orderItems":[$items],"storeName":"Demo Store","discount":"1.00",
        "surcharge":"2.00","total":"49.50"},"adImage":"file://$ad"}"""

    /**
     * A temporary PNG of the given size, deleted when the JVM exits. Different aspect ratios let a
     * test tell slides apart.
     */
    private fun png(w: Int, h: Int) = File.createTempFile("slide", ".png").apply {
        deleteOnExit()
        outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * slideInterval 5 gives the five-second turn tested below.
     */
    private fun slides(vararg files: File) =
        """{"images":[${files.joinToString { "\"file://$it\"" }}],"slideInterval":5}"""

    /**
     * Advances the main looper's clock by ms and runs every task that falls due within it.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Every fragment of that kind the activity holds, shown or not, so an empty list means the
     * screen was removed.
     */
    private inline fun <reified T : BasePresentationFragment> AppHarness.screens() =
        activity.supportFragmentManager.fragments.filterIsInstance<T>()

    /** The one screen of that kind, showing on the presentation display. */
    private inline fun <reified T : BasePresentationFragment> AppHarness.shown(): T {
        val screen = screens<T>().single()
        // The cast fails unless the fragment's dialog is a Presentation.
        val dialog = screen.dialog as Presentation
        assertTrue(dialog.isShowing)
        assertNotEquals(Display.DEFAULT_DISPLAY, dialog.display.displayId)
        return screen
    }

    /**
     * Views are looked up through the fragment's dialog, since that is where the screen is drawn;
     * dialog!! fails if there is none.
     */
    private fun <V : View> BasePresentationFragment.v(id: Int): V = dialog!!.findViewById(id)
    private fun BasePresentationFragment.text(id: Int) = v<TextView>(id).text.toString()
    private fun BasePresentationFragment.shows(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun BasePresentationFragment.image(id: Int) = (v<ImageView>(id).drawable as BitmapDrawable).bitmap
    private fun BasePresentationFragment.row(i: Int) = v<RecyclerView>(R.id.OrderItemsRecyclerView).getChildAt(i)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun checkoutShowsTheOrderWithTheMemberOrTheLoginQr() {
        AppHarness().use { app ->
            app.call(p, "checkout", order())
            val screen = app.shown<OrderPresentationFragment>()
            val row = screen.row(0)
            // The row shows the unit price, not price times the quantity of 2. The option line
            // joins the option name, selection name, quantity and extra charge.
            assertEquals(listOf("Noodles", "Beef Noodles", "$16.50", "• Size: Largex1 +$2.00", "Note: no onion"),
                listOf(R.id.itemName, R.id.itemEnName, R.id.itemPrice, R.id.optionList, R.id.note).map { row.text(it) })
            // Discount 1.00 is shown with a minus sign and surcharge 2.00 with a plus; the total
            // is passed through unchanged.
            assertEquals(listOf("Alice", "0400 000 000", "120", "-1.00", "+2.00", "49.50"),
                listOf(R.id.memberName, R.id.memberPhone, R.id.memberPoint, R.id.discount, R.id.surcharge, R.id.total).map { screen.text(it) })
            assertTrue(screen.shows(R.id.memberName) && screen.shows(R.id.memberPhone) && screen.shows(R.id.memberPoint))
            assertTrue(!screen.shows(R.id.storeName) && !screen.shows(R.id.miniProgramLoginQrCode))
            assertEquals(770 to 578, screen.image(R.id.adImage).let { it.width to it.height })

            // A member with a login QR code and no phone switches the header: the QR and store
            // name show, and the member name hides.
            app.call(p, "checkout", order(member = """{"name":"Guest","miniProgramLoginQrCode":"login:42"}"""))
            assertTrue(screen.shows(R.id.miniProgramLoginQrCode) && screen.shows(R.id.storeName) && !screen.shows(R.id.memberName))
            assertEquals(200, screen.image(R.id.miniProgramLoginQrCode).width)
            assertEquals("Demo Store", screen.text(R.id.storeName))
        }
    }

    @Test
    fun paymentCodeShowsItsQrOnTheCheckoutScreenUntilCleared() {
        AppHarness().use { app ->
            app.call(p, "checkout", order())
            val screen = app.shown<OrderPresentationFragment>()
            app.call(p, "updatePaymentCode", "https://pay.example/1001", "URL")
            later(300)
            // The same fragment instance is kept, so the payment shows on the checkout screen
            // rather than on a new one.
            assertSame(screen, app.shown<OrderPresentationFragment>())
            assertEquals(400 to 400, screen.image(R.id.SuperPayQrCode).let { it.width to it.height })
            assertTrue(screen.shows(R.id.QrCodeConstraintLayout) && !screen.shows(R.id.OrderItemsRecyclerView))

            val code = Base64.getEncoder().encodeToString(png(30, 20).readBytes())
            app.call(p, "updatePaymentCode", "data:image/png;base64,$code", "BASE64")
            // A base64 data URL is shown at its own 30 by 20 size, so it is decoded rather than
            // turned into a QR.
            assertEquals(30 to 20, screen.image(R.id.SuperPayQrCode).let { it.width to it.height })
            // a code that is not base64 leaves the payment for the order
            app.call(p, "updatePaymentCode", "abcde", "BASE64")
            assertTrue(!screen.shows(R.id.QrCodeConstraintLayout) && screen.shows(R.id.OrderItemsRecyclerView))

            app.call(p, "updatePaymentCode", null, "URL")
            // A null code clears the QR and brings back the order list with its total intact.
            assertTrue(!screen.shows(R.id.QrCodeConstraintLayout) && screen.shows(R.id.OrderItemsRecyclerView))
            assertEquals("49.50", screen.text(R.id.total))
        }
    }

    @Test
    fun imageUrlsCycleIdleSlidesEveryFiveSecondsButNotDuringPayment() {
        AppHarness().use { app ->
            app.call(p, "updateImageUrls", slides(png(40, 30), png(30, 40)))
            val screen = app.shown<IdlePresentationFragment>()
            // The steps add up to checks at 0, 4900, 5100 and 10100 ms. The landscape slide shows
            // 960 wide and the portrait one 540, so the first slide stays past 4900 ms, the second
            // follows, and the first returns after another 5000.
            val widths = listOf(0L, 4900, 200, 5000).map { later(it); screen.image(R.id.slide).width }
            assertEquals(listOf(960, 960, 540, 960), widths)

            app.call(p, "checkout", order())
            app.call(p, "updatePaymentCode", "https://pay.example/1001", "URL")
            later(300)
            app.call(p, "updateImageUrls", slides(ad))
            later(300)
            // With the payment QR up, new slides bring no idle screen, and the order screen keeps
            // its QR.
            assertTrue(app.screens<IdlePresentationFragment>().isEmpty())
            assertTrue(app.shown<OrderPresentationFragment>().shows(R.id.QrCodeConstraintLayout))
        }
    }

    @Test
    fun downloadAdsImagesFetchesEveryImage() {
        AppHarness().use { app ->
            app.call(p, "downloadAdsImages", slides(ad, png(10, 10)))
            // A missing image makes the call itself throw IOException instead of returning a
            // rejection.
            assertThrows(IOException::class.java) { app.call(p, "downloadAdsImages", slides(ad, File(ad.parent, "missing.png"))) }
        }
    }

    @Test
    fun hasSecondaryDisplayTellsWhetherOneIsAttached() {
        AppHarness(secondaryDisplay = false).use { app ->
            assertEquals(AppHarness.Outcome(true, false), app.call(p, "hasSecondaryDisplay"))
        }
        AppHarness().use { app ->
            assertEquals(AppHarness.Outcome(true, true), app.call(p, "hasSecondaryDisplay"))
            // With no current activity, the answer is false even though a display is attached.
            app.reactContext.setCurrentActivity(null)
            assertEquals(AppHarness.Outcome(true, false), app.call(p, "hasSecondaryDisplay"))
        }
    }

    @Test
    fun aNewDisplayTakesOverTheActiveScreen() {
        AppHarness().use { app ->
            app.call(p, "checkout", order())
            app.call(p, "updatePaymentCode", "https://pay.example/1001", "URL")
            later(300)
            // Removes the display the order screen is on and attaches a new external one; settle
            // lets the module react before the next check.
            ShadowDisplayManager.removeDisplay((app.shown<OrderPresentationFragment>().dialog as Presentation).display.displayId)
            val display = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL)
            app.settle()
            assertEquals(display, (app.shown<OrderPresentationFragment>().dialog as Presentation).display.displayId)
            app.call(p, "updatePaymentCode", "https://pay.example/1002", "URL")
            later(300)
            val screen = app.shown<OrderPresentationFragment>()
            assertEquals(display, (screen.dialog as Presentation).display.displayId)
            assertTrue(screen.shows(R.id.QrCodeConstraintLayout))
        }
    }

    @Test
    fun eachStateGetsItsScreenAndTheEarlierOneGoes200msLater() {
        // The repository outlives each test: forget all but the default state, so that clearing
        // the payment code has no checkout to return to.
        val cache = DisplayStateRepository::class.java.getDeclaredField("stateCache").apply { isAccessible = true }
        (cache.get(DisplayStateRepository) as MutableMap<*, *>).keys.retainAll(setOf("DEFAULT"))
        AppHarness().use { app ->
            app.call(p, "updatePaymentCode", null, "URL")
            val default = app.shown<DefaultPresentationFragment>()
            assertEquals("Helo, there!", default.text(R.id.message))

            app.call(p, "updateImageUrls", slides(ad))
            app.shown<IdlePresentationFragment>()
            // The earlier screen is still added right after the new one shows, and it goes once
            // 200 ms pass.
            assertTrue(default.isAdded)
            later(200)
            assertTrue(!default.isAdded && app.screens<DefaultPresentationFragment>().isEmpty())

            app.call(p, "checkout", order())
            app.shown<OrderPresentationFragment>()
            later(200)
            // The same 200 ms delay applies when the order screen replaces the idle slides.
            assertTrue(app.screens<IdlePresentationFragment>().isEmpty())
        }
    }

    @Test
    fun resumeRendersTheActiveStateAgain() {
        AppHarness().use { app ->
            app.call(p, "checkout", order())
            app.call(p, "updatePaymentCode", "https://pay.example/1001", "URL")
            // Pausing removes the order screen, so resume has to render the stored state again,
            // the 400-wide QR included.
            app.controller.pause()
            app.settle()
            assertTrue(app.screens<OrderPresentationFragment>().isEmpty())
            app.controller.resume()
            app.settle()
            val screen = app.shown<OrderPresentationFragment>()
            assertTrue(screen.shows(R.id.QrCodeConstraintLayout) && !screen.shows(R.id.OrderItemsRecyclerView))
            assertEquals(400, screen.image(R.id.SuperPayQrCode).width)
        }
    }

    @Test
    fun optionsBecomeOneLineEachAndEmptyRowPartsAreHidden() {
        val options = """[{"name":"Size","code":"s","extraCharge":0,"selections":[{"name":"Large","value":"l","price":200,
            "quantity":1}]},{"name":"Extras","code":"e","extraCharge":0,"selections":[{"name":"Egg","value":"e","price":0,
            "quantity":2},{"name":"Cheese","value":"c","price":150,"quantity":1}]}]"""
        // A second item with no options, note or English name.
        val plain = """{"product":{"name":"Tea","price":650},"quantity":1,"status":"NEW","unitPrice":650,"options":[]}"""
        AppHarness().use { app ->
            app.call(p, "checkout", order(items = item.replace(Regex("\"options\":.*", RegexOption.DOT_MATCHES_ALL), "\"options\":$options}") + ",$plain"))
            val screen = app.shown<OrderPresentationFragment>()
            // Each option gets its own line, and selections are joined by two spaces. The Extras
            // charge comes to +$1.50 from Egg at 0 and Cheese at 150.
            assertEquals("• Size: Largex1 +$2.00\n• Extras: Eggx2  Cheesex1 +$1.50", screen.row(0).text(R.id.optionList))
            val tea = screen.row(1)
            assertEquals("Tea", tea.text(R.id.itemName))
            // Row parts with no data are hidden rather than shown empty.
            assertTrue(!tea.shows(R.id.optionList) && !tea.shows(R.id.note) && !tea.shows(R.id.itemEnName))
        }
    }
}
