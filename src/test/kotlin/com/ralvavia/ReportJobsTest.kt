/*
 * Checks the report screens against payments, complaints and fund requests put straight into
 * api.state: the recharge history and its paging, the transaction history per service and day,
 * complaints sent from two places, earnings by month and day, commission rates and the top-up
 * history. pay records a payment for an operator and time, and the helpers read what the screens
 * render: page gets a pager's fragment view, ids and row find history rows, and texts binds every
 * adapter position to read one view's text. Several tests hold the requests with holdRequests and
 * release them after changing the screen, so the replies land on a list, tab or dialog that has
 * moved on.
 */
package com.ralvavia

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.ralvavia.activity.MainActivity
import com.ralvavia.activity.TransactionHistoryActivity
import com.ralvavia.dialog.ComplaintDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.FundRequest
import standin.Member
import standin.Payment
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Reports and complaints: the histories, complaints, earnings, commission and top-up history. */
class ReportJobsTest : AppTest() {

    /**
     * Taken once per test instance, so all dates a test builds agree with each other.
     */
    private val today = LocalDate.now()
    /**
     * Looked up again on each read: the member RT1001, who logs in and owns most seeded payments.
     */
    private val ravi: Member get() = api.state.findMember("RT1001")!!

    @Test
    fun rechargeHistoryListsTheChosenDatesAPageAtATimeAndTheNextPageOnScroll() {
        // Seeds three payments three days back, one five days back, one for another member today
        // and eleven for RT1001 today; the eleven fill a page of ten with one left over.
        val older = (1..3).map { pay(ravi, "12", "98100000$it", 10.0 + it, today.minusDays(3).atTime(9, it)) }
        pay(ravi, "12", "9810000099", 99.0, today.minusDays(5).atTime(9, 0))
        pay(api.state.findMember("RT1002")!!, "11", "9820000000", 20.0, today.atTime(9, 0))
        val todays = (1..11).map { pay(ravi, "11", "98000000${10 + it}", 10.0 + it, today.atTime(10, it)) }

        val main = logIn()
        val history = main.fromDrawer(R.id.nav_transaction_report)
        val list = history.findViewById<RecyclerView>(R.id.recyclerview)
        // The first page is today's ten newest, so 21.0 heads the amounts: the eleventh payment's
        // 10.0 + 11.
        await("today's first page") { list.texts(R.id.tv_txn_id) == todays.reversed().take(10).map { it.transId } }
        assertEquals(string(R.string.Rs) + " 21.0", list.texts(R.id.tv_txn_amount)[0])

        // Searched while the next page of the old dates is on its way: that page is dropped. Each
        // page is asked for once: a second page 0 would add its rows again.
        val held = holdRequests()
        // Scrolling to the end asks for the next page of today's payments, which stays held until
        // the countDown.
        list.scrollBy(0, 100000)
        history.pickDate(R.id.tv_date_from, today.minusDays(3))
        history.tap(R.id.tv_search)
        held.countDown()
        // From three days back the list holds 3 + 11 = 14 payments, newest first; the five-day-old
        // one and the other member's are not among them.
        val all = (older + todays).reversed().map { it.transId }
        await("the first page of the dates") { list.texts(R.id.tv_txn_id) == all.take(10) }

        // A page that fails takes its loading row away and says so; Search loads the pages again.
        api.unavailable += "GetRechargeHistory"
        list.scrollBy(0, 100000)
        awaitToast(string(R.string.request_error_message))
        // The failed page leaves the ten rows already there and no loading row.
        assertEquals(10, list.adapter!!.itemCount)
        api.unavailable.clear()
        history.tap(R.id.tv_search)
        // Search starts again from the first page, so the earlier failure leaves no gap and the
        // scroll then brings rows 11 to 14.
        await("the first page again") { list.texts(R.id.tv_txn_id) == all.take(10) }
        list.scrollBy(0, 100000)
        await("the next page after the scroll") { list.texts(R.id.tv_txn_id) == all }

        history.pickDate(R.id.tv_date_from, today.minusDays(4))
        history.pickDate(R.id.tv_date_to, today.minusDays(4))
        history.tap(R.id.tv_search)
        // Four days back has no payments, as the seeded ones are three and five days back.
        await("no data for a day without payments") { history.findViewById<View>(R.id.tv_no_data).isShown }
    }

    @Test
    fun transactionHistoryShowsTheDaysRowsPerServiceTabInTheReportsScreenAndTheComplaintsTab() {
        // Operators 11 and 12 belong to the first page's service, while 51 never shows there.
        val mobile = pay(ravi, "11", "9812345678", 50.0, today.atTime(9, 30))
        val yesterdays = pay(ravi, "12", "9898989898", 20.0, today.minusDays(1).atTime(18, 0))
        pay(ravi, "51", "301234567", 300.0, today.atTime(11, 0))

        val main = logIn()
        val dashboardTabs = main.findViewById<TabLayout>(R.id.tabLayout)
        val screen = main.fromTab(1, R.id.tv_transaction_history)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        // Only today's payment on the first service appears; yesterday's needs the previous-day
        // arrow.
        await("today's mobile rows") { pager.page(0).ids() == listOf(mobile.transId) }
        val row = pager.page(0).row(mobile.transId)!!
        assertEquals(listOf("9812345678", "Rs. 50.00"), listOf(row.text(R.id.tv_no), row.text(R.id.tv_amount)))
        // The page's date label uses MM/dd/yyyy.
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), pager.page(0).text(R.id.tv_date))

        screen.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        // The second tab's page has no rows for today and shows its no-data view.
        await("no mobile bill rows") { pager.page(1).findViewById<View>(R.id.tv_no_data).isShown }
        tap(pager.page(0).findViewById(R.id.iv_previous))
        await("yesterday's mobile rows") { pager.page(0).ids() == listOf(yesterdays.transId) }

        dashboardTabs.getTabAt(2)!!.select()
        // The Complaints tab holds its own transaction history pager, inside the first page of
        // complaintViewPager.
        val complaintsPager = complaintHistoryPager(main)
        await("today's mobile rows in the Complaints tab") { complaintsPager.page(0).ids() == listOf(mobile.transId) }

        // Home tapped while the tab's pages still wait for their rows: the replies find them gone.
        dashboardTabs.getTabAt(0)!!.select()
        val held = holdRequests()
        dashboardTabs.getTabAt(2)!!.select()
        // page throws until the tab's fragment has a view, so runCatching turns that into a
        // condition the wait can poll.
        await("the tab's pages") { runCatching { complaintHistoryPager(main).page(0) }.isSuccess }
        dashboardTabs.getTabAt(0)!!.select()
        // The Complaints fragment is gone before the held replies are let through, so they reach
        // pages no longer shown, and the header must stay on Home.
        await("the Home tab") { main.supportFragmentManager.findFragmentByTag("Complaints") == null }
        held.countDown()
        awaitReplies()
        assertEquals("Home", main.text(R.id.header))
    }

    @Test
    fun aComplaintFromEitherPlaceIsRecordedAndShownAndASecondOneIsRefused() {
        val first = pay(ravi, "11", "9812345678", 50.0, today.atTime(9, 30))
        val second = pay(ravi, "12", "9898989898", 20.0, today.atTime(10, 0))

        val main = logIn()
        val dashboardTabs = main.findViewById<TabLayout>(R.id.tabLayout)
        val screen = main.fromTab(1, R.id.tv_transaction_history) as AppCompatActivity
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        // Both of today's payments share the first page, as operators 11 and 12 do.
        await("today's rows") { pager.page(0).ids().size == 2 }
        val firstRow = pager.page(0).row(first.transId)!!

        // Reason position 3 sends "Wrong Number Recharge"; the transaction's dispute becomes
        // Requested.
        complain(screen, firstRow, 3)
        awaitToast("Your complaint on ${first.transId} has been registered")
        await("the dialog to close") { screen.supportFragmentManager.findFragmentByTag(DIALOG) == null }
        val complaint = api.state.complaints.single()
        assertEquals(listOf(first.transId, "RT1001", "Wrong Number Recharge"), listOf(complaint.transId, complaint.member, complaint.comment))
        assertEquals("Requested", first.dispute)

        // The list is not refreshed, so the row still offers a complaint: a second one is refused.
        complain(screen, firstRow, 0)
        awaitToast("A complaint on ${first.transId} is already registered")
        // The refused complaint leaves the dialog open, so its close icon is tapped to dismiss it.
        assertTrue(screen.supportFragmentManager.findFragmentByTag(DIALOG)!!.isAdded)
        assertEquals(1, api.state.complaints.size)
        tap((screen.supportFragmentManager.findFragmentByTag(DIALOG) as ComplaintDialog).view!!.findViewById<View>(R.id.iv_close))

        // Going back a day and forward again reloads today's page, where the complained row now
        // shows the alert icon instead of the complaint icon.
        tap(pager.page(0).findViewById(R.id.iv_previous))
        await("yesterday's page") { pager.page(0).text(R.id.tv_date) == today.minusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")) }
        tap(pager.page(0).findViewById(R.id.iv_next))
        await("the row to show as complained") { pager.page(0).row(first.transId)?.findViewById<View>(R.id.iv_alert)?.isShown == true }
        assertFalse(pager.page(0).row(first.transId)!!.findViewById<View>(R.id.iv_complaint).isShown)
        // The complained row's view, used again for the other transaction, shows only that one's icons.
        val rows = pager.page(0).findViewById<RecyclerView>(R.id.rv_trans_history)
        val ids = pager.page(0).ids()
        // The holder at the complained row's position is bound directly to the other transaction's
        // position.
        val reused = rows.findViewHolderForAdapterPosition(ids.indexOf(first.transId))!!
        rows.adapter!!.bindViewHolder(reused, ids.indexOf(second.transId))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.iv_alert, R.id.iv_complaint).map { reused.itemView.findViewById<View>(it).visibility })

        dashboardTabs.getTabAt(2)!!.select()
        val complaintsPager = complaintHistoryPager(main)
        await("today's rows in the Complaints tab") { complaintsPager.page(0).ids().size == 2 }
        // The same dialog opens from the Complaints tab, and reason position 1 sends "Wrong
        // Operator Recharge".
        complain(main, complaintsPager.page(0).row(second.transId)!!, 1)
        awaitToast("Your complaint on ${second.transId} has been registered")
        assertEquals(listOf(second.transId, "Wrong Operator Recharge"), api.state.complaints.last().let { listOf(it.transId, it.comment) })
        assertEquals("Requested", second.dispute)
    }

    @Test
    fun aComplaintSentAsTheScreenTurnsGoesWithTheOldDialogAndTheTurnedScreenWorks() {
        val paid = pay(ravi, "11", "9812345678", 50.0, today.atTime(9, 30))
        logIn()
        val app = RuntimeEnvironment.getApplication()
        // Built directly rather than from the dashboard, so recreate can turn this one
        // controller's activity.
        val turned = Robolectric.buildActivity(TransactionHistoryActivity::class.java, Intent(app, TransactionHistoryActivity::class.java)).setup()
        val pager = turned.get().findViewById<ViewPager>(R.id.viewPager)
        await("today's rows") { pager.page(0).ids() == listOf(paid.transId) }
        tap(pager.page(0).row(paid.transId)!!.findViewById(R.id.iv_complaint))
        val held = holdRequests()
        // The send stays held, and recreate replaces the activity and restores its dialog before
        // the reply is let through.
        tap(turned.get().shown(DIALOG).view!!.findViewById(R.id.tv_send))
        turned.recreate()
        held.countDown()
        awaitReplies()
        // After the reply the turned activity still has the restored dialog added, so the old
        // dialog's reply left it open.
        assertTrue(turned.get().shown(DIALOG).isAdded)
    }

    @Test
    fun earningsShowTheCurrentMonthThePreviousOneAndTheDaysPayments() {
        val lastMonth = YearMonth.now().minusMonths(1)
        val airtel = pay(ravi, "11", "9812345678", 200.0, today.atTime(9, 0))
        val tataPlay = pay(ravi, "51", "301234567", 300.0, today.atTime(10, 0))
        // Last month's one payment stays out of this month's totals and shows after iv_previous.
        pay(ravi, "12", "9898989898", 100.0, lastMonth.atDay(15).atTime(9, 0))
        val rs = string(R.string.Rs)

        val earnings = logIn().fromTab(1, R.id.tv_earnings)
        // This month sums 200 + 300 = 500.00 in sales and 5.00 + 9.00 = 14.00 in charges, on the
        // day row and in the totals.
        await("this month's totals") { earnings.text(R.id.tv_total_sale) == "$rs 500.00" }
        assertEquals(listOf(month(YearMonth.now()), "$rs 14.00"), listOf(earnings.text(R.id.tv_date), earnings.text(R.id.tv_total_charges)))
        val list = earnings.findViewById<RecyclerView>(R.id.rv_earnings)
        assertEquals(listOf(today.toString(), "500.00", "14.00"), listOf(R.id.tv_date, R.id.tv_sales, R.id.tv_charges).map { list.texts(it)[0] })

        // Tapping the day row opens the day's payments, listed by number in the order they were
        // made, each with its sale and charge.
        tap(list.getChildAt(0).findViewById(R.id.rl_earn_item))
        val daily = follow(earnings)
        val dailyList = daily.findViewById<RecyclerView>(R.id.rv_daily_earnings)
        await("the day's payments") { dailyList.texts(R.id.tv_date) == listOf(airtel.number, tataPlay.number) }
        assertEquals(listOf("200.00", "300.00"), dailyList.texts(R.id.tv_sales))
        assertEquals(listOf("5.00", "9.00"), dailyList.texts(R.id.tv_charges))

        earnings.tap(R.id.iv_previous)
        await("last month's totals") { earnings.text(R.id.tv_date) == month(lastMonth) }
        // Last month's 100 brings 2.00 in charges, and the next arrow shows once the month is not
        // the current one.
        assertEquals(listOf("$rs 100.00", "$rs 2.00"), listOf(earnings.text(R.id.tv_total_sale), earnings.text(R.id.tv_total_charges)))
        assertTrue(earnings.findViewById<View>(R.id.iv_next).isShown)
        earnings.tap(R.id.iv_previous)
        await("no earnings two months back") { earnings.findViewById<View>(R.id.tv_no_data).isShown }
        // An empty month shows its total as Rs 0, without the two decimals of the filled months.
        assertEquals("$rs 0", earnings.text(R.id.tv_total_sale))
    }

    @Test
    fun discountStructureListsTheMembersRatePerOperator() {
        val screen = logIn().fromTab(1, R.id.tv_my_commission)
        // The rates come from the member's package, and the list names, in api.state.operators
        // order, each operator whose id has a rate.
        val rates = api.state.packageOf(ravi).Commission
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        await("the rates") { list.adapter?.itemCount == rates.size }
        assertEquals(api.state.operators.filter { it.OperatorID in rates }.map { it.OperatorName }, list.texts(R.id.tv_operator_name))
        assertEquals(listOf("Mobile", "Airtel", "2.50%"), listOf(R.id.tv_service_type, R.id.tv_operator_name, R.id.tv_discount_structure).map { list.texts(it)[0] })
    }

    @Test
    fun topUpHistoryListsTheMembersFundRequestsPerMonth() {
        val lastMonth = YearMonth.now().minusMonths(1)
        // Builds a NEFT fund request for the member and time, with the amount in its UTR.
        fun request(member: String, time: LocalDateTime, amount: Double) =
            api.state.fundRequests.add(FundRequest(member, time, amount, "NEFT", "HDFC Bank", "State Bank of India", "UTR$amount", "", ""))
        request("RT1001", today.atTime(9, 0), 5000.0)
        request("RT1002", today.atTime(9, 30), 700.0)
        request("RT1001", today.atTime(11, 0), 2500.0)
        request("RT1001", lastMonth.atDay(20).atTime(12, 0), 1000.0)

        val screen = logIn().fromTab(1, R.id.top_up)
        val list = screen.findViewById<RecyclerView>(R.id.rv_topup)
        // Only RT1001's two requests of this month show, oldest first, with the amount in the
        // tv_charges view.
        await("this month's requests") { list.texts(R.id.tv_charges) == listOf("5000.00", "2500.00") }
        val day = DateTimeFormatter.ofPattern("dd-MM-yyyy")
        assertEquals(listOf(today.format(day), today.format(day)), list.texts(R.id.tv_date))
        assertEquals(month(YearMonth.now()), screen.text(R.id.tv_date))
        // Top-up rows share ids with earnings rows, so a missing tv_sales view tells the top-up
        // layout apart.
        assertNull("a top-up row, not an earnings row", list.getChildAt(0).findViewById<View>(R.id.tv_sales))

        screen.tap(R.id.iv_previous)
        await("last month's request") { list.texts(R.id.tv_charges) == listOf("1000.00") }
        assertEquals(listOf(lastMonth.atDay(20).format(day)), list.texts(R.id.tv_date))
        screen.tap(R.id.iv_previous)
        await("no requests two months back") { screen.findViewById<View>(R.id.tv_no_data).isShown }
    }

    /**
     * Records the payment through api.state.pay with the operator found by id and no extra fields;
     * first throws on an unknown id.
     */
    private fun pay(member: Member, operatorId: String, number: String, amount: Double, time: LocalDateTime): Payment =
        api.state.pay(member, api.state.operators.first { it.OperatorID == operatorId }, number, amount, mapOf(), time)

    /**
     * Full month name and year, formatted in Locale.US so they match English labels.
     */
    private fun month(month: YearMonth) = month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US))

    /** The transaction history pager of the Complaints tab's first page. */
    private fun complaintHistoryPager(main: MainActivity): ViewPager {
        // shown finds the Complaints fragment by tag; page 0 of its complaintViewPager holds the
        // nested transaction pager.
        return main.shown("Complaints").view!!.findViewById<ViewPager>(R.id.complaintViewPager).page(0).findViewById(R.id.viewPager)
    }

    /** Taps the row's complaint icon, picks the reason and sends. */
    private fun complain(activity: AppCompatActivity, row: View, reason: Int) {
        tap(row.findViewById(R.id.iv_complaint))
        val dialog = activity.shown(DIALOG).view!!
        // The dialog repeats the row's number in its question, which checks it opened for that
        // row.
        assertEquals("Do you want to register a complaint for ${row.text(R.id.tv_no)}", dialog.text(R.id.tv_no))
        // The spinner position picks the reason text sent, e.g. 3 for "Wrong Number Recharge".
        dialog.findViewById<Spinner>(R.id.reason_spinner).setSelection(reason)
        tap(dialog.findViewById(R.id.tv_send))
    }

    /** The page fragment's view at the position of a pager of fragments. */
    private fun ViewPager.page(position: Int): View = (adapter!!.instantiateItem(this, position) as Fragment).view!!

    /** The transaction ids of the page's history rows. */
    private fun View.ids(): List<String> = findViewById<RecyclerView>(R.id.rv_trans_history).texts(R.id.tv_txn_id)

    /** The page's history row of the transaction, scrolled into view. */
    private fun View.row(transId: String): View? {
        val list = findViewById<RecyclerView>(R.id.rv_trans_history)
        // indexOf gives -1 when no row has the id, and null is returned instead of scrolling.
        val position = list.texts(R.id.tv_txn_id).indexOf(transId).takeIf { it >= 0 } ?: return null
        list.scrollToPosition(position)
        // Running the main looper's pending work lays the list out at the new position, so the
        // holder can be found.
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }

    /** The text of a view in each row of the list, as its adapter renders the rows. */
    private fun RecyclerView.texts(id: Int): List<String> {
        // The cast to the general holder type lets createViewHolder and bindViewHolder take any
        // holder; no adapter yields an empty list.
        @Suppress("UNCHECKED_CAST")
        val rows = adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return listOf()
        // A fresh holder is made and bound for each position, so rows off screen are read too.
        return (0 until rows.itemCount).mapNotNull { position ->
            val holder = rows.createViewHolder(this, rows.getItemViewType(position))
            rows.bindViewHolder(holder, position)
            // A row without the view is dropped by mapNotNull rather than listed as null.
            holder.itemView.findViewById<TextView>(id)?.text?.toString()
        }
    }

    companion object {
        /**
         * Tag under which the complaint dialog fragment is shown on both screens.
         */
        const val DIALOG = "CompliantReversalDialog"
    }
}
