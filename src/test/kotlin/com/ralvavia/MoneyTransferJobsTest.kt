/*
 * Drives the money transfer screens end to end against the state held by api: checking a remitter,
 * adding, paying and deleting beneficiaries, registering a cashout outlet and listing past
 * transfers. Each test seeds or changes what it needs through api.state, walks the screens with
 * the typing, tapping and waiting helpers, then reads both the widgets and api.state to judge the
 * outcome. The remitter and member getters look their records up again on each read, so assertions
 * see whatever the app's requests did to them. The beneficiary tests start from openRemitter,
 * which waits until the remitter card and the bank list have loaded.
 */
package com.ralvavia

import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.ralvavia.activity.CashoutRegistrationActivity
import com.ralvavia.activity.CashoutRequestActivity
import com.ralvavia.activity.CashoutSummaryActivity
import com.ralvavia.pojo.ServiceTypePojo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.Beneficiary
import standin.Transfer
import java.time.LocalDate
import java.time.LocalDateTime

class MoneyTransferJobsTest : AppTest() {

    private val remitterMobile = "9123456780"
    /**
     * Looked up again on every read, so a test can set its consumed limit before opening the
     * screen and later see what the transfer left there.
     */
    private val remitter get() = api.state.remitters.first { it.mobile == remitterMobile }
    /**
     * Same for the member RT1001, whose Balance a transfer lowers and a test can preset.
     */
    private val member get() = api.state.members.first { it.MemberID == "RT1001" }

    /** From the dashboard's Home tile to the money transfer screen. */
    private fun openMoneyTransfer() = logIn().fromTab(0, R.id.ll_money_transfer) as CashoutRequestActivity

    /** Checks the remitter on the money transfer screen and waits for the beneficiaries and banks. */
    private fun openRemitter(): CashoutRequestActivity {
        val screen = openMoneyTransfer()
        screen.type(R.id.et_mobile, remitterMobile)
        screen.tap(R.id.tv_submit)
        await("the remitter and banks") {
            // More than one spinner entry means the banks have arrived, since the first entry is
            // the "Select Bank" prompt, as the delete test's labels show.
            screen.findViewById<View>(R.id.cv_remitter_detail).isShown && screen.findViewById<Spinner>(R.id.spinner_bank).count > 1
        }
        return screen
    }

    private fun CashoutRequestActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.rv_beneficiary)
        // A row's holder stays null until the RecyclerView has laid it out, so the wait also
        // covers the beneficiaries arriving after the remitter check.
        await("beneficiary row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Zero while the list has no adapter, so it can be polled before the beneficiaries load.
     */
    private fun CashoutRequestActivity.rows() = findViewById<RecyclerView>(R.id.rv_beneficiary).adapter?.itemCount ?: 0

    /**
     * A dialog has its own window, so its views are looked up on the dialog rather than on the
     * activity.
     */
    private fun dialogText(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    @Test
    fun remitterCheckShowsTheRemitterLimitsAndBeneficiariesAndRefusesShortOrUnknownMobiles() {
        // With 1500 of the 25000 limit used, the screen must show 23500.00 as remaining, which
        // ties the remaining figure to consumed.
        remitter.consumed = 1500.0
        val screen = openMoneyTransfer()
        // Five digits are refused with the invalid mobile message; the unregistered number after
        // it gets the server's message and leaves the remitter card hidden.
        screen.type(R.id.et_mobile, "91234")
        screen.tap(R.id.tv_submit)
        awaitToast(string(R.string.invalid_mobile_error_message))

        screen.type(R.id.et_mobile, "9000011111")
        screen.tap(R.id.tv_submit)
        awaitToast("This remitter mobile number is not registered")
        assertFalse(screen.findViewById<View>(R.id.cv_remitter_detail).isShown)

        screen.type(R.id.et_mobile, remitterMobile)
        screen.tap(R.id.tv_submit)
        await("the remitter") { screen.findViewById<View>(R.id.cv_remitter_detail).isShown }
        assertEquals(listOf("Hi, Suresh Yadav", remitterMobile, "25000.00", "23500.00", "Transfer"),
            listOf(R.id.tv_remitter_name, R.id.tv_remitter_mobile, R.id.tv_limit, R.id.tv_remaining, R.id.tv_submit).map { screen.text(it) })
        // The first beneficiary row shows the name, and the account and IFSC each behind its
        // label.
        val row = screen.row(0)
        assertEquals(listOf("Anita Yadav", "A/c: 50100012345678", "IFSC: HDFC0000123"), listOf(R.id.tv_name, R.id.tv_account, R.id.tv_ifsc).map { row.text(it) })
    }

    @Test
    fun addBeneficiaryStoresItForTheRemitterAndAnEmptyIfscShowsItsMessage() {
        val screen = openRemitter()
        // Choosing the add action relabels the submit button Save; the first submit leaves the
        // IFSC empty, and the count staying at the one seeded beneficiary shows nothing is stored
        // until it is filled.
        screen.choose(R.id.spinner_action, "ADD BENEFICIARY")
        assertEquals("Save", screen.text(R.id.tv_submit))
        screen.type(R.id.et_account_number, "123456789012")
        screen.choose(R.id.spinner_bank, "State Bank of India")
        screen.type(R.id.et_beneficeiary_name, "Kiran Rao")
        screen.type(R.id.et_beneficiary_number, "9123400002")
        screen.tap(R.id.tv_submit)
        awaitToast(string(R.string.empty_ifsc_error_message))
        assertEquals(1, remitter.beneficiaries.size)

        screen.type(R.id.et_ifsc, "SBIN0001234")
        screen.tap(R.id.tv_submit)
        // A successful save closes the screen, and the new beneficiary is appended last to the
        // remitter's list with each field as typed.
        await("the screen to close") { screen.isFinishing }
        val added = remitter.beneficiaries.last()
        assertEquals(listOf("Kiran Rao", "123456789012", "State Bank of India", "SBIN0001234", "9123400002"),
            listOf(added.name, added.account, added.bank, added.ifsc, added.mobile))
    }

    @Test
    fun transferToAPickedBeneficiaryDebitsTheBalanceAndConsumesTheLimit() {
        val screen = openRemitter()
        // Picked while adding: the pick switches back to the transfer, and its reset must not wipe the form.
        screen.choose(R.id.spinner_action, "ADD BENEFICIARY")
        // The row's transfer icon fills the form from that beneficiary; the wait needs both the
        // account and the button back on Transfer, which shows the switch away from the add action
        // happened.
        tap(screen.row(0).findViewById(R.id.tv_transfer))
        await("the beneficiary on the form") {
            screen.text(R.id.et_account_number) == "50100012345678" && screen.text(R.id.tv_submit) == "Transfer"
        }
        // Later turns of the main loop (the action spinner's own callback) leave the form filled.
        await("the bank of the beneficiary") { (screen.findViewById<Spinner>(R.id.spinner_bank).selectedItem as ServiceTypePojo).serviceTypeName == "HDFC Bank" }
        assertEquals(listOf("HDFC0000123", "Anita Yadav", "9123400001"),
            listOf(R.id.et_ifsc, R.id.et_beneficeiary_name, R.id.et_beneficiary_number).map { screen.text(it) })

        screen.type(R.id.et_amount, "1000")
        screen.type(R.id.et_confirm_amount, "1000")
        // Here the total is the 1000 entered plus 10.00, giving 1010.00.
        await("the total to pay") { screen.text(R.id.et_total_pay_amount) == "1010.00" }
        screen.tap(R.id.tv_submit)
        // The reply comes as a dialog, so the wait polls the latest dialog until it carries the
        // text_exit view.
        await("the transfer's reply") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.text_exit) != null }
        assertTrue(dialogText(ShadowDialog.getLatestDialog(), R.id.text_exit).startsWith("Rs 1000.00 sent to Anita Yadav"))
        // The limit is consumed by the 1000 sent, not by the 1010 total; the one stored transfer
        // records the beneficiary's account and IMPS, the mode left as first shown.
        assertEquals(3990.0, member.Balance, 0.001)
        assertEquals(1000.0, remitter.consumed, 0.001)
        val sent = api.state.transfers.single()
        assertEquals(listOf("50100012345678", "IMPS"), listOf(sent.beneficiary.account, sent.mode))
    }

    @Test
    fun aTransferOverTheRemainingLimitOrTheBalanceIsRefusedAndNothingMoves() {
        // 24500 used of 25000 leaves 500, so a 1000 transfer fails the limit check with 500.00 in
        // its message.
        remitter.consumed = 24500.0
        val screen = openRemitter()
        tap(screen.row(0).findViewById(R.id.tv_transfer))
        // Position 0 of the bank spinner is the prompt, so any position above 0 means the
        // beneficiary's bank has been selected.
        await("the beneficiary's bank") { screen.findViewById<Spinner>(R.id.spinner_bank).selectedItemPosition > 0 }
        screen.type(R.id.et_amount, "1000")
        screen.type(R.id.et_confirm_amount, "1000")
        await("the total to pay") { screen.text(R.id.et_total_pay_amount) == "1010.00" }
        screen.tap(R.id.tv_submit)
        awaitToast("The amount is more than the remitter's remaining limit of 500.00")

        remitter.consumed = 0.0
        // The same form is submitted again: 1005 covers the 1000 amount but not the 1010.00 total,
        // so the refusal shows the balance is checked against the total.
        member.Balance = 1005.0
        screen.tap(R.id.tv_submit)
        awaitToast("Insufficient balance")
        // Neither refusal changes the balance, the consumed limit or the stored transfers.
        assertEquals(1005.0, member.Balance, 0.001)
        assertEquals(0.0, remitter.consumed, 0.001)
        assertTrue(api.state.transfers.isEmpty())
    }

    @Test
    fun deleteBeneficiaryNeedsTheRightOtp() {
        val screen = openRemitter()
        // Key of the OTP store entry for deleting the seeded beneficiary of this remitter; the
        // test reads the sent OTP from it.
        val key = "delete:$remitterMobile:50100012345678"
        fun askAndEnter(otp: (String) -> String) {
            // Dropping the previous OTP first makes the wait below see only the one this delete
            // request sends.
            api.state.otps.remove(key)
            tap(screen.row(0).findViewById(R.id.iv_delete))
            await("the OTP dialog") { api.state.otps[key] != null && ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<TextView>(R.id.et_otp).text = otp(api.state.otps[key]!!)
            tap(dialog.findViewById(R.id.tv_submit))
        }

        // The entered OTP is made to differ from the one sent: 222222 if 111111 was sent, else
        // 111111.
        askAndEnter { sent -> if (sent == "111111") "222222" else "111111" }
        awaitToast("The OTP is not correct")
        assertEquals(1, remitter.beneficiaries.size)

        // The sent OTP itself deletes the beneficiary and brings up a confirmation dialog whose
        // yes button reloads the screen.
        askAndEnter { sent -> sent }
        awaitToast("Anita Yadav has been deleted")
        assertTrue(remitter.beneficiaries.isEmpty())
        val done = ShadowDialog.getLatestDialog()
        assertEquals("Beneficiary Deleted Successfully.", dialogText(done, R.id.text_exit))
        tap(done.findViewById(R.id.btn_yes_exit_LL))
        // After the reload the list is empty and the spinners are filled again: both actions, both
        // modes, and the prompt followed by each bank name in api.state.dmrBanks.
        await("the list and banks to reload") { screen.rows() == 0 && !screen.progressBar.isShown }
        assertEquals(listOf("FUND TRANSFER", "ADD BENEFICIARY"), screen.labels(R.id.spinner_action))
        assertEquals(listOf("IMPS", "NEFT"), screen.labels(R.id.spinner_mode))
        assertEquals(listOf("Select Bank") + api.state.dmrBanks.map { it.bank_name }, screen.labels(R.id.spinner_bank))
    }

    @Test
    fun cashoutRegistrationStoresTheOutletAfterTheOtpAndAnEmptyPanShowsItsMessage() {
        // Reached from the drawer rather than from a dashboard tile.
        val screen = logIn().fromDrawer(R.id.nav_cashout_registration) as CashoutRegistrationActivity
        screen.type(R.id.et_mobile, "9988776655")
        // Marking the OTP endpoint unavailable makes the first request fail; the screen must show
        // the request error and hide its progress bar, then succeed once the mark is cleared.
        api.unavailable += "outletregistrationotp"
        screen.tap(R.id.tv_register)
        awaitToast(string(R.string.request_error_message))
        assertFalse(screen.progressBar.isShown)
        api.unavailable.clear()
        screen.tap(R.id.tv_register)
        // The OTP request succeeding reveals the registration fields and relabels the button
        // Register.
        await("the registration fields") { screen.findViewById<View>(R.id.ll_register).isShown }
        assertEquals("Register", screen.text(R.id.tv_register))

        screen.type(R.id.et_otp, "000000")
        screen.type(R.id.et_email, "shop@example.com")
        screen.type(R.id.et_company, "Ravi Telecom")
        screen.type(R.id.et_name, "Ravi Kumar")
        screen.type(R.id.et_pincode, "110002")
        screen.type(R.id.et_address, "5 Main Bazar")
        screen.tap(R.id.tv_register)
        // Every field but the PAN is filled, so the PAN message is the one expected, and the PAN
        // is checked before the OTP.
        awaitToast(string(R.string.empty_outlet_pan_error_message))

        screen.type(R.id.et_pan_number, "ABCDE1234F")
        screen.tap(R.id.tv_register)
        // With the PAN in, 000000 is the OTP refused here, and a refused OTP stores no outlet.
        awaitToast("The OTP is not correct")
        assertTrue(api.state.outlets.isEmpty())

        // The sent OTP is read back under outlet:<mobile>; with it the screen closes and one
        // outlet is stored for the member RT1001.
        screen.type(R.id.et_otp, api.state.otps["outlet:9988776655"]!!)
        screen.tap(R.id.tv_register)
        await("the screen to close") { screen.isFinishing }
        val outlet = api.state.outlets.single()
        assertEquals(listOf("RT1001", "9988776655", "Ravi Telecom", "ABCDE1234F"),
            listOf(outlet.member, outlet.mobile, outlet.company, outlet.pan))
    }

    /**
     * The tall screen lets the RecyclerView lay out every row, so amounts() can read each one
     * through its view holder.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    fun cashoutSummaryListsTheTransfersOfTheDatesChosen() {
        val anita = remitter.beneficiaries.first()
        // A second beneficiary with its own account, used to show the account filter.
        val other = Beneficiary("B2", "Kiran Rao", "9123400002", "123456789012", "State Bank of India", "SBIN0001234")
        // Adds a transfer dated daysAgo days back with an id built from the days and member, a
        // 10.0 charge and a balance after of 5000 minus amount and charge, e.g. 100 leaves 4890.
        fun sent(daysAgo: Long, amount: Double, to: Beneficiary = anita, member: String = "RT1001") = api.state.transfers.add(
            Transfer("DMR$daysAgo$member", member, LocalDateTime.now().minusDays(daysAgo), remitterMobile, to,
                "IMPS", amount, 10.0, 5000.0, 5000.0 - amount - 10.0))
        // The RT1002 transfer belongs to another member and does not show; the 45-day-old one
        // falls outside the first range.
        sent(0, 100.0)
        sent(20, 200.0)
        sent(45, 300.0, to = other)
        sent(1, 400.0, member = "RT1002")

        val screen = logIn().fromDrawer(R.id.nav_cashout_summary) as CashoutSummaryActivity
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // A row not yet laid out reads as the text "null", so the waits below match only once
        // every row is bound.
        fun amounts(): List<String> = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.tv_2_2)?.text.toString()
        }
        // The first range takes in today and 20 days back, newest first, but not 45 days back.
        await("this month's transfers") { amounts() == listOf("100.00", "200.00") }

        // The from date picked two months back: the older transfer comes in too.
        val from = LocalDate.now().minusMonths(2)
        screen.pickDate(R.id.from_date, from)
        screen.tap(R.id.tv_search)
        await("the transfers since then") { amounts() == listOf("100.00", "200.00", "300.00") }
        assertEquals(remitterMobile, list.findViewHolderForAdapterPosition(0)!!.itemView.text(R.id.tv_1_2))

        // Filtering on the second beneficiary's account leaves only its 300 transfer, within the
        // widened dates.
        screen.type(R.id.et_account, "123456789012")
        screen.tap(R.id.tv_search)
        await("the transfers to that account") { amounts() == listOf("300.00") }
    }
}
