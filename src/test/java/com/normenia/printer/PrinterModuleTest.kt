package com.normenia.printer

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.fasterxml.jackson.databind.ObjectMapper
import com.normenia.linkpos.AppHarness
import com.normenia.printer.command.PrintCommands
import com.normenia.printer.data.DineInCustomer
import com.normenia.printer.data.OrderItemLabelDetails
import com.normenia.printer.data.StoreDetails
import com.normenia.printer.data.dto.OrderDetails
import com.normenia.printer.data.dto.OrderItem
import com.normenia.printer.device.PrinterPool
import com.normenia.printer.executor.LabelCustomerDetailsPrintRequest
import com.normenia.printer.executor.OrderItemPrintLabelRequest
import com.normenia.printer.executor.PrintRefundInvoiceRequest
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.Charset
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import standin.StandInPrinter

/** The printing jobs, each through the LinkEscPosPrinter module against the stand-in printers. */
@RunWith(RobolectricTestRunner::class)
class PrinterModuleTest {
    private val p = "LinkEscPosPrinter"
    /**
     * Used to read rendered bytes back, where each CJK character takes two bytes.
     */
    private val gb18030 = Charset.forName("gb18030")

    /** Adds a printer on the first stand-in (or the second), which is READY once the harness settles. */
    private fun AppHarness.add(
        zones: List<String>, mode: String = "Receipt", format: String = "group", noZone: Boolean = false, second: Boolean = false
    ): String {
        val host = if (second) "127.0.0.2" else "127.0.0.1"
        val port = if (second) labelPrinter.port else printer.port
        // Arguments follow putNetworkPrinter's order: host, port, zones, an empty extra, mode and
        // format. The flags come last: the first is off, the second is noZone and the last six are
        // on.
        val id = call(p, "putNetworkPrinter", host, port, JavaOnlyArray.from(zones), "", mode, format,
            false, noZone, true, true, true, true, true, true)!!.value as String
        // Both printers are cleared, so whatever adding wrote does not count toward the job under
        // test.
        printer.clear()
        labelPrinter.clear()
        return id
    }

    /**
     * Keyed by printer id; each entry holds that printer's status and settings.
     */
    private fun AppHarness.printers() = call(p, "getPrinters")!!.value as ReadableMap

    /**
     * Each element is one ticket ending in a cut, and dropLast removes what follows the last cut.
     * For example, "A[cut]\nB[cut]\n" gives A and B.
     */
    private fun AppHarness.tickets() = printer.text.split("[cut]\n").dropLast(1)

    /**
     * Two lowercase hex digits per byte, so the expected string compares byte by byte.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun zone(id: String, name: String = id) = """{"uuid":"$id","name":"$name"}"""

    /**
     * Every item has price 500 and quantity 2. printZone, logStatus and note are added only when
     * given.
     */
    private fun item(name: String, zone: String? = null, log: String? = null, note: String? = null) =
        """{"product":{"name":"$name","price":500},"quantity":2,"status":"NEW","unitPrice":500,"options":[]""" +
            (zone?.let { ""","printZone":${zone(it)}""" } ?: "") + (log?.let { ""","logStatus":"$it"""" } ?: "") +
            (note?.let { ""","note":"$it"""" } ?: "") + "}"

    /**
     * Amounts are in cents: amount 4950 prints as Total：$49.50, and gstAmount 450 as GST：$4.50.
     */
    private fun order(vararg items: String) = """{"orderNumber":"1001","type":"DINEIN","tableCode":"T5","clientNote":"",""" +
        """"items":[${items.joinToString(",")}],"subtotal":4750,"amount":4950,"gstAmount":450,"surcharge":200,""" +
        """"deliveryFee":0,"createdAt":1700000000000,"transaction":{"amount":4950,"method":"card","splitPayment":false}}"""

    /**
     * The address state picks the business number label: NSW gives ABN and Auckland gives NZBN.
     */
    private fun store(state: String) = JavaOnlyMap.from(mapOf("name" to "Demo Store", "phone" to "02 9000 0000",
        "abn" to "12 345 678 901", "logoImgUrl" to "",
        "address" to mapOf("address1" to "1 George St", "city" to "Sydney", "state" to state, "postCode" to "2000")))

    /**
     * Gross incomes are in cents, e.g. dineIn 80000 prints as $800.00. takeAway has zero volume,
     * and cash box records are excluded.
     */
    private fun report() = """{"storeId":"ab-12","storeName":"Demo Store","date":"2023-11-14",""" +
        """"from":"09:00","to":"21:00","order":{"total":{"grossIncome":95000,"volume":30},"dineIn":{"grossIncome":80000,""" +
        """"volume":25},"takeAway":{"grossIncome":0,"volume":0},"delivery":{"grossIncome":15000,"volume":5}},""" +
        """"transaction":[{"name":"Cash","grossIncome":50000,"volume":15},{"name":"Post Pay","grossIncome":15000,"volume":5}],""" +
        """"deliveryProvider":{"totalStats":{"grossIncome":15000,"volume":5},"deliveryProviderStats":[{"name":"UberEats",""" +
        """"grossIncome":15000,"volume":5}]},"products":[{"name":"Beef Noodles","count":"30","sumOfAmount":"495.00"}],""" +
        """"includeProductsInDailySettleReport":true,"includeCashBoxRecordsInDailySettleReport":false,""" +
        """"cashBoxRecords":[],"cashBoxRecordsTotal":"$0.00"}"""

    private fun record(type: String, amount: String, event: String, note: String) =
        """{"type":"$type","amount":"$amount","time":"2023-11-14 15:30","event":"$event","note":"$note"}"""

    /**
     * One full line of 48 columns.
     */
    private val div = "-".repeat(48)
    private val inner = PrinterPool.INNER_PRINTER_UUID

    @Test
    fun printersAreListedUpdatedKeptAcrossARestartAndRemoved() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            assertEquals("READY", app.printers().getMap(id).getString("status"))
            assertFalse(app.printers().hasKey(inner))
            // Replaces zones, extra, format and flags in one call.
            assertTrue(app.call(p, "updatePrinter", id, JavaOnlyArray.from(listOf(zone("z2", "Bar"))), "front", "item",
                true, false, false, false, false, false, false, true)!!.resolved)
            // React tears the module down and starts it again: the pool is read back from the preferences
            val module = app.reactContext.getNativeModule(p)!!
            // settle lets the pool reconnect before its statuses are read.
            val restart = { module.onCatalystInstanceDestroy(); module.initialize(); app.settle() }
            restart()
            val info = app.printers().getMap(id)
            assertEquals("READY", info.getString("status"))
            // Zones are kept as a JSON string of uuid and name.
            assertEquals("""[{"uuid":"z2","name":"Bar"}]""", info.getString("zones"))
            for (kv in listOf("extra=front", "format=item", "printKitchenSummary=true", "printNoZoneItems=false",
                    "printReceipt=false", "printKitchenOrder=false", "printTableServiceCall=true")) {
                // Matches against the map's text, which also serves as the failure message.
                assertTrue(info.toString(), info.toString().contains(kv))
            }
            app.call(p, "removeNetworkPrinter", id)
            assertFalse(app.printers().hasKey(id))
            restart()
            assertFalse(app.printers().hasKey(id))
        }
    }

    @Test
    fun statusChangesReachJavaScript() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            // Only this printer's statuses, in the order they were emitted.
            val statuses = {
                app.events("printerStatusChange").map { it as ReadableMap }
                    .filter { it.getString("id") == id }.map { it.getString("status") }
            }
            assertEquals(listOf("CONNECTING", "READY"), statuses())
            // Closing the printer breaks the connection, so the last status becomes BROKEN.
            app.printer.close()
            app.settle()
            assertEquals("BROKEN", statuses().last())
        }
    }

    @Test
    fun aPrinterThatWasOffIsReconnectedByTheNextJob() {
        AppHarness().use { app ->
            val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.3")).use { it.localPort }
            val id = app.call(p, "putNetworkPrinter", "127.0.0.3", port, JavaOnlyArray.from(listOf(zone("z1"))), "", "Receipt",
                "group", false, false, true, true, true, true, true, true)!!.value as String
            app.call(p, "connectPrinter", id, false)
            val info = app.printers().getMap(id)
            assertEquals("ERROR", info.getString("status"))
            // The failed connect leaves a message with a single "Reason: " part.
            assertEquals(1, Regex("Reason: ").findAll(info.getString("message")!!).count())
            // A StandInPrinter now listens on that address, and printing reaches it; only the
            // second text is asserted.
            StandInPrinter("127.0.0.3", port).use { printer ->
                app.call(p, "printText", id, "first")
                app.call(p, "printText", id, "second")
                assertTrue(printer.text, "second" in printer.text)
            }
        }
    }

    @Test
    fun sunmiDeviceListsItsBuiltInPrinter() {
        ShadowBuild.setManufacturer("SUNMI")
        AppHarness(false).use { app ->
            app.settle()
            val printer = app.printers().getMap(inner)
            // Robolectric's RFCOMM socket connects, so the built-in Bluetooth printer is READY
            assertEquals("READY", printer.getString("status"))
            assertEquals("00:11:22:33:44:55", printer.getString("address"))
        }
    }

    @Test
    fun cashDrawersGetPulsesOnEveryPrinter() {
        AppHarness().use { app ->
            app.add(listOf(zone("z1")))
            app.add(listOf(zone("z2")), second = true)
            assertTrue(app.call(p, "openAllCashDrawerM0")!!.resolved)
            app.call(p, "openAllCashDrawerM1")
            // Both printers received the same bytes, so each drawer call reached every printer.
            for (printer in listOf(app.printer, app.labelPrinter)) assertEquals("1b700019fa1b700119fa", hex(printer.received))
        }
    }

    @Test
    fun textPrintsOnAPrinterAndByZone() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            assertTrue(app.call(p, "printText", id, "Hello")!!.resolved)
            // The printer is found by zone id, here z1.
            assertTrue(app.call(p, "printTextByZone", "z1", "Table 5 is waiting")!!.resolved)
            val none = app.call(p, "printTextByZone", "z9", "lost")!!
            assertFalse(none.resolved)
            // A zone that no printer serves rejects with this message.
            assertEquals("No printer is configured for zone z9", (none.value as Throwable).message)
            assertEquals(listOf("Hello\n", "Table 5 is waiting\n"), app.tickets())
        }
    }

    @Test
    fun receiptsPrintPlainAndAsTaxInvoice() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            val o = order(item("Dumplings", "z1", note = "no onion"), item("Rice"))
            assertTrue(app.call(p, "printReceipt", id, o, store("NSW"), false, false, "", "")!!.resolved)
            // The first flag after the store makes it a tax invoice, and the first string after
            // the flags ends the ticket, as "Thank you!" shows.
            app.call(p, "printReceipt", id, o, store("NSW"), true, false, "Thank you!", "")
            app.call(p, "printReceipt", id, o, store("Auckland"), true, false, "", "")
            // Three receipts give exactly three tickets, destructured in order.
            val (plain, tax, nz) = app.tickets()
            for (t in listOf(plain, tax)) {
                assertTrue(t, t.contains("Dumplings") && t.contains("no onion") && t.contains("Rice") && t.contains("Total：$49.50"))
            }
            assertFalse(plain, plain.contains("TAX INVOICE") || plain.contains("GST"))
            // The tax invoice opens with the store name, phone with ABN, and the address on one
            // line.
            assertTrue(tax, tax.startsWith("TAX INVOICE\nDemo Store\nTEL: 02 9000 0000 ABN: 12 345 678 901\n1 George St Sydney NSW 2000\n"))
            assertTrue(tax, tax.contains("GST：$4.50") && tax.endsWith("Thank you!\n"))
            assertTrue(nz, nz.contains("\nTEL: 02 9000 0000 NZBN: 12 345 678 901\n"))
        }
    }

    @Test
    fun kitchenTicketsGoToTheZonePrintersInGroupFormat() {
        AppHarness().use { app ->
            app.add(listOf(zone("z1")))
            // The second printer serves z2 and also the items with no zone.
            app.add(listOf(zone("z2")), noZone = true, second = true)
            val o = order(item("Dumplings", "z1", note = "no onion"), item("Noodles", "z1"), item("Rice"), item("Tea", "z2"))
            assertTrue(app.call(p, "printOrder", o, false)!!.resolved)
            // The first printer gets exactly one ticket, holding both z1 items, with the beep
            // marker right after the title.
            val kitchen = app.tickets().single()
            assertTrue(kitchen, kitchen.startsWith("Kitchen Order\n[beep]T5") && kitchen.contains("Noodles"))
            assertTrue(kitchen, kitchen.contains("Dumplings") && kitchen.contains("no onion"))
            assertFalse(kitchen, kitchen.contains("Rice") || kitchen.contains("Tea"))
            // the second printer takes its zone and the items with no zone, one ticket each
            val other = app.labelPrinter.text.split("[cut]\n").dropLast(1)
            // Each ticket must name exactly one of the three items; single fails on none or two.
            // The sorted result Rice, Tea shows each got its own ticket and Dumplings none.
            assertEquals(listOf("Rice", "Tea"), other.map { t -> listOf("Dumplings", "Rice", "Tea").single { it in t } }.sorted())
        }
    }

    @Test
    fun perItemFormatPrintsOneTicketPerItemAndBeepsOnTheLast() {
        AppHarness().use { app ->
            app.add(listOf(zone("z1")), format = "item")
            app.call(p, "printOrder", order(item("Dumplings", "z1"), item("Noodles", "z1")), false)
            val tickets = app.tickets()
            assertEquals(2, tickets.size)
            assertEquals(1, tickets.count { "Dumplings" in it })
            val beeping = tickets.single { "[beep]" in it }
            // Only the last item's ticket beeps.
            assertTrue(beeping, "Noodles" in beeping && "Dumplings" !in beeping)
            // an update beeps on its last changed item
            app.printer.clear()
            // As an update, only the ADDED item prints, and its ticket beeps.
            app.call(p, "printOrder", order(item("Dumplings", "z1", "ADDED"), item("Noodles", "z1")), true)
            assertTrue(app.tickets().single().startsWith("Updated Order\n[beep]"))
        }
    }

    @Test
    fun diffTicketsShowOnlyAddedAndRemovedItems() {
        AppHarness().use { app ->
            app.add(listOf(zone("z1")), noZone = true)
            // REMOVED and ADDED items print marked (-) and (+), with the removed one first;
            // unchanged Rice is left out.
            app.call(p, "printOrder", order(item("Dumplings", "z1", "ADDED"), item("Noodles", "z1", "REMOVED"), item("Rice", "z1")), true)
            val t = app.tickets().single()
            assertTrue(t, t.startsWith("Updated Order\n[beep]") && "Rice" !in t)
            assertTrue(t, t.indexOf("(-) Noodles") in 0 until t.indexOf("(+) Dumplings"))
            app.printer.clear()
            // An update with no changed items prints nothing, yet it still resolves.
            assertTrue(app.call(p, "printOrder", order(item("Dumplings", "z1"), item("Rice")), true)!!.resolved)
            assertEquals("", app.printer.text)
        }
    }

    @Test
    fun labelPrintersGetTscLabels() {
        AppHarness().use { app ->
            app.add(listOf(zone("z2")), mode = "Label", second = true)
            app.call(p, "printOrder", order(item("Milk Tea", "z2", note = "less ice"), item("Rice", "z1")), false)
            // Only the z2 item reaches the label printer. It prints as one label with the order
            // line, a divider, the item and its note in brackets, then print and sound commands.
            assertEquals("SIZE 60 mm,40 mm\nGAP 2 mm,0 mm\nDIRECTION 0,0\nREFERENCE 0,0\nCLS\n" +
                "TEXT 30,30,\"TSS24.BF2\",0,2,2,\"1001    GUEST\"\nTEXT 10,90,\"1\",0,1,1,\"${"-".repeat(49)}\"\n" +
                "TEXT 30,118,\"TSS24.BF2\",0,2,2,\"Milk Tea\"\nTEXT 30,186,\"TSS24.BF2\",0,1,1,\"(less ice)\"\n" +
                "PRINT 1,1\nSOUND 2,100\n", app.labelPrinter.text)
        }
    }

    @Test
    fun kitchenSummaryListsZonesInOrderAndNoZoneItemsOnlyWhenAsked() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            val o = order(item("Dumplings", "z1"), item("Tea", "z2"), item("Rice"), item("Cake", "z3"))
            // The zones array sets the section order, Drinks before Kitchen, even though the z1
            // item comes first in the order.
            val zones = JavaOnlyArray.from(listOf(zone("z2", "Drinks"), zone("z1", "Kitchen")))
            // The last flag adds the items with no zone under a **** line.
            assertTrue(app.call(p, "printOrderKitchenSummary", o, id, false, zones, true)!!.resolved)
            app.call(p, "printOrderKitchenSummary", o, id, false, zones, false)
            val (all, zoned) = app.tickets()
            // Cake is in z3, which is not in the zones list, so it is left out.
            assertTrue(all, all.startsWith("Kitchen Order Summary\n") && "Cake" !in all)
            val at = listOf("\nDrinks\n", "Tea", "\nKitchen\n", "Dumplings", "\n****\n", "Rice").map { all.indexOf(it) }
            assertTrue(all, -1 !in at && at == at.sorted())
            assertTrue(zoned, "Tea" in zoned && "Dumplings" in zoned && "****" !in zoned && "Rice" !in zoned)
        }
    }

    @Test
    fun refundReceiptShowsTheRefund() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            // The refund amount of 500 cents prints as -$5.00; the time is passed as a string of
            // epoch milliseconds.
            assertTrue(app.call(p, "printRefundReceipt", id, order(item("Dumplings", "z1")), 500, "1700000600000")!!.resolved)
            // Formatted in the default time zone, the same one the ticket is expected to use.
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(1700000600000))
            val t = app.tickets().single()
            assertTrue(t, t.contains("Dumplings") && t.contains("Total：$49.50") && t.endsWith("$div\n$time\nRefund：-$5.00\n"))
        }
    }

    @Test
    fun tableServiceCallPrintsTheTable() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            assertTrue(app.call(p, "printTableServiceCall", id, "T5", "12:30")!!.resolved)
            assertEquals(listOf("Table Service Call\nT5\n$div\n12:30\n"), app.tickets())
        }
    }

    @Test
    fun settleReportPrintsTheDay() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            assertTrue(app.call(p, "printSettleReport", id, report())!!.resolved)
            val t = app.tickets().single()
            assertTrue(t, t.startsWith("Demo Store\nDaily Settlement Report\n2023-11-14\n(09:00 - 21:00)\n"))
            // The Dine In and Delivery lines come from 80000 and 15000 cents. Takeaway, with zero
            // volume, is left out.
            assertTrue(t, t.contains("\nDine In:        $800.00\nDelivery:       $150.00\n") && "Takeaway" !in t)
            // Providers are listed indented under Post Pay, and the total of 95000 prints as
            // $950.00.
            assertTrue(t, t.contains("\nPost Pay:       $150.00\n    UberEats:") && t.contains("\nTotal: $950.00\n"))
            // Products print with their count. Cash box records are left out because their include
            // flag is false.
            assertTrue(t, t.contains("\nBeef Noodles         30\n") && "Cash Box Records" !in t)
        }
    }

    @Test
    fun cashBoxRecordPrintsOneEntry() {
        AppHarness().use { app ->
            val id = app.add(listOf(zone("z1")))
            assertTrue(app.call(p, "printCashBoxRecord", id, record("Cash Out", "$50.00", "Petty cash", "milk"))!!.resolved)
            app.call(p, "printCashBoxRecord", id, record("Cash In", "$9.00", "", ""))
            // Amounts are right-aligned, so both entry lines are 23 characters wide. An empty
            // event or note leaves its line out, and a note prints as (note: ...).
            assertEquals(listOf("\nCash Box Records\n$div\nCash Out         $50.00\n2023-11-14 15:30\nPetty cash\n(note: milk)\n",
                "\nCash Box Records\n$div\nCash In           $9.00\n2023-11-14 15:30\n"), app.tickets())
        }
    }

    @Test
    fun refundInvoiceAndLabelCustomerDetailsRender() {
        AppHarness(false).use { app ->
            val os = ByteArrayOutputStream()
            // 1005 prints as -$10.05.
            PrintRefundInvoiceRequest(app.activity, StoreDetails(store("NSW")), Timestamp(1700000600000), 1005, 480).print(os)
            val order = ObjectMapper().readValue(order(item("Rice")), OrderDetails::class.java)
            LabelCustomerDetailsPrintRequest(DineInCustomer(app.activity, order, "order"), 480).print(os)
            // Sends the rendered bytes raw to the first printer, so its text shows what the
            // requests produced.
            Socket("127.0.0.1", app.printer.port).use { it.getOutputStream().write(os.toByteArray()) }
            app.settle()
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(1700000600000))
            // At this width the divider is 30 dashes. The customer details then fit on one line
            // with table T5 on the left and order 1001 on the right.
            assertEquals("TAX INVOICE\nDemo Store\nTEL: 02 9000 0000\nABN: 12 345 678 901\n1 George St\nSydney NSW 2000\n" +
                "$time\n${"-".repeat(30)}\nTotal：-$10.05\nGST：-$0.90\n[cut]\nT5${" ".repeat(17)}1001\n", app.printer.text)
        }
    }

    /**
     * Lays out the columns at width 480, decodes them as GB18030, and strips each ESC or GS
     * character with the two after it, so only laid-out text remains. Each pair is a width and an
     * alignment: 0 left, 1 centre, 2 right.
     */
    private fun columns(texts: List<String>, vararg config: Pair<Int, Int>) = String(PrintCommands.printColumnText(480, texts,
        config.map { PrintCommands.GridConfig(it.first, it.second) }, 10), gb18030).replace(Regex("[\u001b\u001d][\\s\\S]{2}"), "")

    /**
     * In the third case, "one two" takes 7 of 8 columns plus 1 pad, then a separator, then 9
     * right-aligned in 3. "three" then fills the next line, with 3 pad, the separator and 3 blanks
     * making 7 spaces.
     */
    @Test
    fun columnsArePaddedScaledWrappedAndCountCjkTwice() {
        // 10 + 1 + 10 of 48 columns fit: left and right aligned
        assertEquals("ab${" ".repeat(17)}cd\n", columns(listOf("ab", "cd"), 10 to 0, 10 to 2))
        // 60 overflow the 46 left beside two separators: each becomes 15; the middle one is centred
        assertEquals("a${" ".repeat(22)}b${" ".repeat(22)}c\n", columns(listOf("a", "b", "c"), 20 to 0, 20 to 1, 20 to 2))
        // long text wraps at word boundaries; the other column stays blank below its one line
        assertEquals("one two    9\nthree${" ".repeat(7)}\n", columns(listOf("one two three", "9"), 8 to 0, 3 to 2))
        // CJK counts two columns: 6 + 1 + 4 do not fit in 8
        assertEquals("牛肉面    x\n牛肉${" ".repeat(7)}\n", columns(listOf("牛肉面 牛肉", "x"), 8 to 0, 2 to 2))
    }

    @Test
    fun labelRowsBeyondTheLabelHeightStartANewLabel() {
        // Eighteen CJK characters with a note, read straight from JSON.
        val item = ObjectMapper().readValue(item("牛肉面".repeat(6), note = "hot"), OrderItem::class.java)
        val os = ByteArrayOutputStream()
        OrderItemPrintLabelRequest(OrderItemLabelDetails(item), 480, "1001").print(os)
        val big = "\"TSS24.BF2\",0,2,2"
        // Each row holds 8 characters at double size and two rows fit on a label. The last 2
        // characters therefore start a new label after CLS, with the note below them.
        assertEquals("CLS\nTEXT 30,30,$big,\"1001    GUEST\"\nTEXT 10,90,\"1\",0,1,1,\"${"-".repeat(49)}\"\n" +
            "TEXT 30,118,$big,\"牛肉面牛肉面牛肉\"\nTEXT 30,186,$big,\"面牛肉面牛肉面牛\"\nPRINT 1,1\n" +
            "CLS\nTEXT 30,30,$big,\"肉面\"\nTEXT 30,98,\"TSS24.BF2\",0,1,1,\"(hot)\"\nPRINT 1,1\n",
            String(os.toByteArray(), gb18030).replace("\r\n", "\n"))
    }

    @Test
    fun emptyOrUnknownPrinterIdsAndMalformedOrdersAreRejected() {
        AppHarness().use { app ->
            app.add(listOf(zone("z1")))
            val o = order(item("Rice", "z1"))
            // An empty id and an unknown random UUID are each tried with every job that takes a
            // printer id.
            for (id in listOf("", UUID.randomUUID().toString())) {
                val outcomes = listOf(
                    app.call(p, "printText", id, "x"),
                    app.call(p, "printReceipt", id, o, store("NSW"), false, false, "", ""),
                    app.call(p, "printRefundReceipt", id, o, 500, "1"),
                    app.call(p, "printTableServiceCall", id, "T5", "12:30"),
                    app.call(p, "printSettleReport", id, report()),
                    app.call(p, "printCashBoxRecord", id, record("Cash In", "$1.00", "", "")),
                    app.call(p, "printOrderKitchenSummary", o, id, false, JavaOnlyArray.from(listOf(zone("z1"))), true)
                ).map { it!! }
                assertTrue(outcomes.none { it.resolved })
                // An empty id means there is no active printer; an unknown id names itself in the
                // message.
                val expected = if (id == "") "No Active Printer" else "Printer $id cannot be found."
                // Only the first six messages are compared; the kitchen summary only has to
                // reject.
                assertEquals(List(6) { expected }, outcomes.take(6).map { (it.value as Throwable).message })
            }
            assertFalse(app.call(p, "connectPrinter", "printer-1", false)!!.resolved)
            // A malformed JSON order rejects rather than throwing.
            assertFalse(app.call(p, "printOrder", "{", false)!!.resolved)
            assertFalse(app.call(p, "printOrderKitchenSummary", "{", "", false, JavaOnlyArray.from(listOf<String>()), true)!!.resolved)
            // None of the refused calls printed anything.
            assertEquals("", app.printer.text)
        }
    }
}
