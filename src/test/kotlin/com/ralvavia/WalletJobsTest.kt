package com.ralvavia

import android.support.design.widget.NavigationView
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ralvavia.activity.BankDetailActivity
import com.ralvavia.activity.CreateRetailerActivity
import com.ralvavia.activity.TopUpRequestActivity
import com.ralvavia.activity.TopupTransferActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StateRow
import java.time.LocalDate

class WalletJobsTest : AppTest() {

    /**
     * The tests that use this helper expect the logged-in member to be DS1001, the upline whose
     * balance and retailers they check.
     */
    private fun distributor() = logIn("9876500001", "dist@123")

    /** The row showing the text, scrolling down the list to it as the user does. */
    private fun RecyclerView.row(text: String): View {
        // Each pass of the await predicate scans only the children the RecyclerView has laid out.
        // When none shows the text, it scrolls to the last adapter position so that later passes
        // see newly bound rows. The !! on adapter means the list must already have an adapter.
        var found: View? = null
        await("a row showing \"$text\"") {
            found = (0 until childCount).map { getChildAt(it) }.firstOrNull { text in rowTexts(it) }
            if (found == null && adapter!!.itemCount > 0) scrollToPosition(adapter!!.itemCount - 1)
            found != null
        }
        // found holds the row from the pass of the predicate that returned true.
        return found!!
    }

    /**
     * Flattens every text the AppTest texts helper returns for the row, so a row matches when any
     * one of its labels equals the wanted text.
     */
    private fun rowTexts(row: View): List<String> = texts(row).map { it.text.toString() }

    /**
     * The retailer's row is found by its "ID:- " label. The dialog is then looked up by its
     * fragment tag "FundTransfer", so the tap must have shown it first.
     */
    private fun transferDialog(transfer: TopupTransferActivity, retailerId: String): DialogFragment {
        val rows = transfer.findViewById<RecyclerView>(R.id.rv_retailers)
        tap(rows.row("ID:- $retailerId").findViewById(R.id.btn_transfer))
        return transfer.shown("FundTransfer") as DialogFragment
    }

    /**
     * All three fields are set before the tap so that the submit handler reads the new values.
     * view!! requires the dialog's view to exist, so this only works while the dialog is shown.
     */
    private fun DialogFragment.submit(amount: String, txnPass: String, remark: String) {
        view!!.findViewById<TextView>(R.id.et_amount).text = amount
        view!!.findViewById<TextView>(R.id.et_txn_pass).text = txnPass
        view!!.findViewById<TextView>(R.id.et_remark).text = remark
        tap(view!!.findViewById<View>(R.id.tv_submit))
    }

    @Test
    fun aChequeTopUpRequestWithBothBanksIsRecordedAndTheScreenCloses() {
        val main = logIn()
        // The retailer has no transfer entry, so this test can only reach the request screen.
        val request = main.fromTab(4, R.id.tv_request_topup) as TopUpRequestActivity
        // A retailer has no transfer entry.
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_topup_transfer).visibility)

        request.type(R.id.et_fund_amount, "2500")
        // The date is picked two days back and formatted as day/month/year with no padding. For
        // example, day 5 of month 3 gives "5/3/" followed by the year, the form chequeDate is
        // expected to hold.
        val day = LocalDate.now().minusDays(2)
        request.pickDate(R.id.et_date, day)
        val date = "${day.dayOfMonth}/${day.monthValue}/${day.year}"
        request.choose(R.id.payment_mode_spinner, "Cheque")
        request.choose(R.id.from_bank_spinner, "HDFC Bank")
        // The to-bank list is the upline's (DS1001's) accounts.
        assertEquals(listOf("Select Your Bank Name", "ICICI Bank"), request.labels(R.id.to_bank_spinner))
        request.type(R.id.et_reference_no, "CHQ778812")
        request.type(R.id.et_remark, "Cheque deposited")
        // The first submit leaves the to-bank unchosen, so it is refused. Because single() below
        // fails on any extra entry, this also proves the refused submit recorded nothing.
        request.tap(R.id.tv_submit)
        awaitToast("Select to Bank Name")

        request.choose(R.id.to_bank_spinner, "ICICI Bank")
        request.tap(R.id.tv_submit)
        // The amount is echoed with two decimals, so 2500 becomes "2500.00".
        awaitToast("Your fund request of Rs 2500.00 has been sent")
        assertTrue(request.isFinishing)
        val recorded = api.state.fundRequests.single()
        assertEquals(listOf("RT1001", 2500.0, "Cheque", "HDFC Bank", "ICICI Bank", "CHQ778812", date, "Cheque deposited"),
            with(recorded) { listOf(member, amount, mode, fromBank, toBank, reference, chequeDate, remark) })
    }

    @Test
    fun cashHidesTheBankFieldsNeedsARemarkAndIsRecordedWithoutBanks() {
        val request = logIn().fromTab(4, R.id.tv_request_topup) as TopUpRequestActivity
        // An amount of 0 is typed on purpose, so that once the remark passes, the zero-amount
        // check is the one that refuses.
        request.type(R.id.et_fund_amount, "0")
        request.pickDate(R.id.et_date, LocalDate.now())
        // The lists must be loaded before Cash is chosen. Five from-bank labels and two to-bank
        // labels each include the prompt row.
        await("the banks") { request.labels(R.id.from_bank_spinner).size == 5 && request.labels(R.id.to_bank_spinner).size == 2 }
        request.choose(R.id.payment_mode_spinner, "Cash")
        listOf(R.id.from_bank_spinner, R.id.to_bank_spinner, R.id.et_reference_no, R.id.tv_from_bank, R.id.tv_to_bank, R.id.tv_transfer_type)
            .forEach { assertEquals(View.GONE, request.findViewById<View>(it).visibility) }

        // The remark is checked before the amount: the empty remark is refused first, and only
        // then does the amount of 0 fail.
        request.tap(R.id.tv_submit)
        awaitToast(string(R.string.remark_error_message))
        request.type(R.id.et_remark, "Paid at the counter")
        request.tap(R.id.tv_submit)
        awaitToast("The amount must be more than zero")
        assertFalse(request.isFinishing)
        assertTrue(api.state.fundRequests.isEmpty())

        request.type(R.id.et_fund_amount, "1000")
        request.tap(R.id.tv_submit)
        awaitToast("Your fund request of Rs 1000.00 has been sent")
        val recorded = api.state.fundRequests.single()
        // A cash request stores empty strings for both banks and the reference, not nulls.
        assertEquals(listOf("Cash", 1000.0, "", "", ""), with(recorded) { listOf(mode, amount, fromBank, toBank, reference) })
    }

    @Test
    fun bankDetailsShowOneCardPerAccountOfTheUpline() {
        val details = distributor().fromTab(4, R.id.tv_bank_detail) as BankDetailActivity
        val cards = details.findViewById<RecyclerView>(R.id.rv_bank_detail)
        // One card for each of the upline's two accounts. The cards are then located by account
        // number, not by position.
        await("two cards") { cards.childCount == 2 }
        val sbi = cards.row("ACCOUNT NO: 30012345678")
        assertEquals("State Bank of India", sbi.text(R.id.tv_bank_name))
        assertEquals("SBIN0000691", sbi.text(R.id.tv_ifsc_code))
        val hdfc = cards.row("ACCOUNT NO: 50200011223344")
        assertEquals("NEFT or cheque only", hdfc.text(R.id.tv_bank_detail))
    }

    @Test
    fun aTopUpTransferMovesTheAmountToTheRetailer() {
        val transfer = distributor().fromTab(4, R.id.tv_topup_transfer) as TopupTransferActivity
        val ravi = transfer.findViewById<RecyclerView>(R.id.rv_retailers).row("ID:- RT1001")
        // Each label carries a prefix such as "Name:- ", so the row is matched on whole labels.
        assertTrue(rowTexts(ravi).containsAll(listOf("Name:- Ravi Kumar", "Mobile:- 9876500002", "Balance:- 5000.0", "Shop Name:- Ravi Mobile Point")))
        transfer.findViewById<RecyclerView>(R.id.rv_retailers).row("ID:- RT1002")

        val dialog = transferDialog(transfer, "RT1001")
        dialog.submit("500", "4321", "Weekly float")
        awaitToast("Rs 500.00 transferred to Ravi Kumar (RT1001)")
        // DS1001 goes from 50000 to 49500 and RT1001 from 5000 to 5500. The full 500 moves with no
        // charge taken.
        assertEquals(49500.0, api.state.findMember("DS1001")!!.Balance, 0.0)
        assertEquals(5500.0, api.state.findMember("RT1001")!!.Balance, 0.0)
        // Waits until the list itself is refreshed and shows the new retailer balance, not only
        // the stored state.
        transfer.findViewById<RecyclerView>(R.id.rv_retailers).row("Balance:- 5500.0")
        // The header shows the Rs string followed by the balance with two decimals.
        await("the new balance") { transfer.text(R.id.tv_balance) == string(R.string.Rs) + "49500.00" }
        assertFalse(dialog.isAdded)
    }

    @Test
    fun aTransferWithAWrongTransactionPasswordOrTooLittleBalanceIsRefused() {
        val transfer = distributor().fromTab(4, R.id.tv_topup_transfer) as TopupTransferActivity
        val dialog = transferDialog(transfer, "RT1002")
        // The one dialog is submitted three times, with the checks in this order: the transaction
        // password (4321 is accepted), then the amount (50001 exceeds DS1001's 50000), then the
        // API call itself.
        dialog.submit("500", "0000", "Float")
        awaitToast("Invalid transaction password")
        dialog.submit("50001", "4321", "Float")
        awaitToast("Insufficient balance")
        // Makes the transferfunddownline method unavailable, so a valid request gets the generic
        // request error.
        api.unavailable += "transferfunddownline"
        dialog.submit("500", "4321", "Float")
        awaitToast(string(R.string.request_error_message))
        assertTrue(dialog.isAdded)
        assertEquals(50000.0, api.state.findMember("DS1001")!!.Balance, 0.0)
        assertEquals(800.0, api.state.findMember("RT1002")!!.Balance, 0.0)
        // None of the refusals moved money or wrote a ledger entry.
        assertTrue(api.state.entries.isEmpty())
    }

    @Test
    fun aNewRetailerIsCreatedAndShowsInTheDownline() {
        val main = distributor()
        // The drawer shows the create-retailer item to this distributor.
        assertTrue(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_create_retailer).isVisible)
        val create = main.fromDrawer(R.id.nav_create_retailer) as CreateRetailerActivity
        await("the type, package and state lists") { create.labels(R.id.state_spinner).size == 4 }
        assertEquals(listOf("Select Member Type", "Retailer"), create.labels(R.id.member_type_spinner))
        assertEquals(listOf("Select Package", "Company", "Distributor", "Retailer Gold", "Retailer Silver"), create.labels(R.id.packages_spinner))
        assertEquals(listOf("Select State", "Delhi", "Maharashtra", "Karnataka"), create.labels(R.id.state_spinner))
        create.choose(R.id.state_spinner, "Maharashtra")
        await("the state's cities") { create.labels(R.id.city_spinner) == listOf("Select City", "Mumbai", "Pune") }

        create.type(R.id.et_first_name, "Sunil Patil")
        create.choose(R.id.member_type_spinner, "Retailer")
        create.choose(R.id.packages_spinner, "Retailer Silver")
        create.type(R.id.et_firm_name, "Patil Mobiles")
        create.choose(R.id.city_spinner, "Pune")
        create.type(R.id.et_email, "sunil@example.in")
        create.type(R.id.et_mobile, "9876500009")
        create.type(R.id.et_txn_pass, "4321")
        create.tap(R.id.tv_submit)
        // The new id is RT1003: newMember takes the highest number after the RT prefix (1002) and
        // adds one.
        awaitToast("Retailer RT1003 created; the login details have been sent to 9876500009")
        assertTrue(create.isFinishing)
        val retailer = api.state.findMember("9876500009")!!
        // The upline is the creating distributor. Package, state and city are stored as id
        // strings, not as the labels chosen.
        assertEquals(listOf("RT1003", "DS1001", "Sunil Patil", "Patil Mobiles", "4", "2", "4"),
            with(retailer) { listOf(MemberID, Upline, Name, ShopName, PackageID, StateID, CityID) })

        val transfer = main.fromTab(4, R.id.tv_topup_transfer) as TopupTransferActivity
        transfer.findViewById<RecyclerView>(R.id.rv_retailers).row("ID:- RT1003")
    }

    @Test
    fun aRetailerFormWithAnEmptyFieldOrATakenMobileIsRefused() {
        // Goa is added with no cities, which gives the five-entry state list awaited below.
        api.state.states += StateRow("9", "Goa")
        val create = distributor().fromDrawer(R.id.nav_create_retailer) as CreateRetailerActivity
        await("the state list") { create.labels(R.id.state_spinner).size == 5 }
        create.type(R.id.et_first_name, "Sunil Patil")
        create.choose(R.id.member_type_spinner, "Retailer")
        // The form checks the package before the firm name, and each submit shows only the first
        // failing check.
        create.tap(R.id.tv_submit)
        awaitToast(string(R.string.package_empty_message))
        create.choose(R.id.packages_spinner, "Retailer Silver")
        create.tap(R.id.tv_submit)
        awaitToast(string(R.string.firm_name_error_message))

        create.type(R.id.et_firm_name, "Patil Mobiles")
        // A state with no cities listed takes the last state's cities away.
        create.choose(R.id.state_spinner, "Delhi")
        create.choose(R.id.city_spinner, "Dwarka")
        create.choose(R.id.state_spinner, "Goa")
        awaitToast("No city is listed for this state")
        // Choosing a state with no cities leaves the city list fully empty, without even a prompt
        // row.
        assertEquals(listOf<String>(), create.labels(R.id.city_spinner))
        create.tap(R.id.tv_submit)
        awaitToast(string(R.string.city_error_message))
        create.choose(R.id.state_spinner, "Delhi")
        create.choose(R.id.city_spinner, "Dwarka")
        create.type(R.id.et_email, "sunil@example.in")
        create.type(R.id.et_mobile, "9876500002")
        create.type(R.id.et_txn_pass, "9999")
        create.tap(R.id.tv_submit)
        // The transaction password is checked before the mobile number, so the duplicate mobile is
        // only reported once 4321 is given.
        awaitToast("Invalid transaction password")
        create.type(R.id.et_txn_pass, "4321")
        create.tap(R.id.tv_submit)
        // 9876500002 already belongs to the retailer Ravi Kumar.
        awaitToast("This mobile number is already registered")
        assertFalse(create.isFinishing)
        // The member count is unchanged at four, so no refused submit added a member.
        assertEquals(4, api.state.members.size)
    }
}
