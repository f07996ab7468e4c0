/*
 * Walks the recharge and bill payment screens from the dashboard: a service tile opens its
 * operators, an operator opens its payment screen, and the form is filled, checked and paid. Tests
 * reach their screen through payTo, which chains dashboard, operators and the operator row,
 * following each activity the taps start; results are read from the status dialog or the closing
 * toast and from api.state.payments. The wallet is the Balance of member 9876500002, which the
 * refusal test shows starts at 5000, so each paid amount is checked as a plain debit. Each payment
 * test first leaves one field out to see its own message, and the form is only paid once it is
 * complete.
 */
package com.ralvavia

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.ralvavia.activity.MainActivity
import com.ralvavia.activity.MobileRechargeActivity
import com.ralvavia.activity.OperatorActivity
import com.ralvavia.fragments.OperatorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class RechargeJobsTest : AppTest() {

    @Test
    fun aServicesOperatorsShowPerTabAndATapOpensTheirPaymentScreen() {
        val mobile = operators(dashboard(), "Mobile")
        val tabs = mobile.findViewById<TabLayout>(R.id.tabLayout)
        // The pages map below is keyed by each page's param1 argument, here 1 and 2.
        assertEquals(listOf("MOBILE PREPAID", "MOBILE POSTPAID"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pages = mapOf("1" to listOf("Airtel", "Jio", "Vi", "BSNL"), "2" to listOf("Airtel Postpaid", "Jio Postpaid"))
        // Both pages are compared at once, so the wait ends only when each page holds its own
        // operators and none of the other page's.
        await("both pages' operators") { pages(mobile) == pages }
        tap(row(mobile, "Jio Postpaid"))
        // The tap starts the payment activity; its extras carry the operator's id, type code, name
        // and image path.
        val opened = shadowOf(mobile).nextStartedActivity
        assertEquals(MobileRechargeActivity::class.java.name, opened.component!!.className)
        assertEquals(listOf("22", "2", "Jio Postpaid", "images/op/22.png"),
            listOf("OPERATOR_ID", "SERVICE_TYPE_CODE", "OPERATOR_NAME", "OPERATOR_IMAGE").map { opened.getStringExtra(it) })
    }

    @Test
    fun anOperatorListRefusedByTheServerShowsItsReason() {
        val main = dashboard()
        // Changing the stored password after login makes the operator request fail its
        // credentials, and the server's reason must appear in a snackbar.
        api.state.findMember("9876500002")!!.Password = "changed elsewhere"
        val gas = operators(main, "Gas")
        await("the reason in a snackbar") {
            gas.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString() == "Invalid user id or password"
        }
    }

    @Test
    fun aMobileRechargeShowsItsStatusAndDebitsTheWallet() {
        val screen = payTo("Mobile", "Airtel")
        // The circle is picked by name and sent as its id in the payment's Circle field.
        screen.choose(R.id.circle_spinner, "Tamil Nadu")
        screen.type(R.id.et_mobile, "9812345678")
        screen.type(R.id.et_amount, "199")
        screen.tap(R.id.btn_recharge)
        val shown = status(screen)
        val payment = api.state.payments.single()
        // 5000 - 199 leaves 4801; the status dialog shows the stored payment's transaction id and
        // Success.
        assertEquals(listOf("Transaction id : ${payment.transId}", "Airtel", "9812345678", "199", "Success"), shown)
        assertEquals(listOf("1", "9812345678", 4801.0, "4"), listOf(payment.operator.ServiceTypeID, payment.number, balance(), payment.fields["Circle"]))
        // The done button of the status dialog closes the payment screen.
        tap(screen.shown("CompliantReversalDialog").view!!.findViewById<View>(R.id.tv_done))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aMobileRechargeIsRefusedWithoutAPositiveAmountWithinTheBalance() {
        val screen = payTo("Mobile", "Jio")
        screen.type(R.id.et_mobile, "9812345678")
        // No amount, then 0.0, then 5000.01 (0.01 over the 5000 balance) are each refused with
        // their own message, and the wallet and payments stay untouched.
        screen.tap(R.id.btn_recharge)
        awaitToast(string(R.string.empty_amount_error_message))
        screen.type(R.id.et_amount, "0.0")
        screen.tap(R.id.btn_recharge)
        awaitToast("The amount must be more than zero")
        screen.type(R.id.et_amount, "5000.01")
        screen.tap(R.id.btn_recharge)
        awaitToast("Insufficient balance")
        assertEquals(5000.0, balance(), 0.0)
        assertTrue(api.state.payments.isEmpty())
    }

    @Test
    fun aDthRechargeIsConfirmedThenPaid() {
        val screen = payTo("DTH", "Tata Play")
        screen.type(R.id.et_amount, "350")
        screen.tap(R.id.btn_recharge)
        // The subscriber id is asked for first, with the amount already typed.
        awaitToast(string(R.string.empty_subscriber_id_error_message))
        screen.type(R.id.et_mobile, "1023456789")
        screen.choose(R.id.circle_spinner, "Karnataka")
        screen.tap(R.id.btn_recharge)
        // A DTH payment asks for confirmation in an AlertDialog, and only its positive button
        // pays, leaving 5000 - 350 = 4650.
        tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        val shown = status(screen)
        assertEquals(listOf("Transaction id : ${api.state.payments.single().transId}", "Tata Play", "1023456789", "350", "Success"), shown)
        assertEquals(listOf(4650.0, "3"), listOf(balance(), api.state.payments.single().fields["Circle"]))
    }

    @Test
    fun aLandlineBillIsPaidWithItsAccountAndCustomer() {
        val screen = payTo("Landline", "BSNL Landline")
        screen.choose(R.id.circle_spinner, "Mumbai")
        screen.type(R.id.et_landline_number, "01123456789")
        screen.type(R.id.et_bill_amount, "780")
        screen.tap(R.id.btn_recharge)
        // The landline form refuses without the customer account; more_option is tapped before the
        // customer name is typed, and both go out as Account and CustomerName.
        awaitToast(string(R.string.account_error_message))
        screen.type(R.id.et_customer_acc_number, "ACC4471")
        screen.tap(R.id.more_option)
        screen.type(R.id.et_cus_name, "Sunita Rao")
        screen.tap(R.id.btn_recharge)
        val shown = status(screen)
        val payment = api.state.payments.single()
        assertEquals(listOf("Transaction id : ${payment.transId}", "BSNL Landline", "01123456789", "780", "Success"), shown)
        assertEquals(listOf("ACC4471", "Sunita Rao", "2"), listOf(payment.fields["Account"], payment.fields["CustomerName"], payment.fields["Circle"]))
        // 5000 - 780 = 4220.
        assertEquals(4220.0, balance(), 0.0)
    }

    @Test
    fun aPickedContactFillsTheLandlineNumber() {
        // Registers AddressBook under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        val screen = payTo("Landline", "Airtel Landline")
        val field = screen.findViewById<TextView>(R.id.et_landline_number)
        val onScreen = IntArray(2).also { field.getLocationOnScreen(it) }
        // An ACTION_UP two pixels inside the field's top right corner, the spot that opens the
        // contact picker.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, onScreen[0] + field.width - 2f, onScreen[1] + 2f, 0))
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // The picker answers with contact 7, the one whose number the provider returns.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")))
        // Reading the contact first asks for READ_CONTACTS and only that.
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        // A prompt that was interrupted answers with no results: the number stays as it was.
        screen.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        assertEquals("", field.text.toString())
        // Once granted, the field gets 1123456789: the provider's +91 11-2345 6789 without the
        // +91, the spaces and the dash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        screen.onRequestPermissionsResult(1, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("1123456789", field.text.toString())
    }

    @Test
    fun anElectricityBillIsPaidAndItsDescriptionShown() {
        val screen = payTo("Electricity", "BSES Rajdhani")
        // Without the consumer number the payment is refused; once paid the screen closes, a toast
        // describes it with the amount to two places, and 5000 - 1250.50 = 3749.5 is left.
        screen.type(R.id.et_bill_amount, "1250.50")
        screen.tap(R.id.btn_recharge)
        awaitToast(string(R.string.consumer_number_error_message))
        screen.type(R.id.et_customer_acc_number, "102938475")
        screen.type(R.id.et_billing_unit, "BU12")
        screen.tap(R.id.btn_recharge)
        await("the bill to be paid") { screen.isFinishing }
        val payment = api.state.payments.single()
        assertEquals("BSES Rajdhani bill of Rs 1250.50 for 102938475 paid: Success, transaction id ${payment.transId}", ShadowToast.getTextOfLatestToast())
        // The billing unit goes out in the payment's Cycle field.
        assertEquals(listOf("7", "BU12"), listOf(payment.operator.ServiceTypeID, payment.fields["Cycle"]))
        assertEquals(3749.5, balance(), 0.0)
    }

    @Test
    fun aGasBillIsPaidWithItsBillGroup() {
        val screen = payTo("Gas", "Mahanagar Gas")
        screen.type(R.id.et_customer_acc_number, "210987654")
        screen.type(R.id.et_bill_amount, "640")
        screen.tap(R.id.btn_recharge)
        // The bill group is required; it is sent as Account while the customer number goes as
        // CANumber, and 5000 - 640 = 4360 is left.
        awaitToast(string(R.string.bill_group_error_message))
        screen.type(R.id.et_bill_grou_no, "G7")
        screen.tap(R.id.btn_recharge)
        await("the bill to be paid") { screen.isFinishing }
        val payment = api.state.payments.single()
        assertEquals("Mahanagar Gas bill of Rs 640.00 for 210987654 paid: Success, transaction id ${payment.transId}", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("G7", "210987654"), listOf(payment.fields["Account"], payment.fields["CANumber"]))
        assertEquals(4360.0, balance(), 0.0)
    }

    @Test
    fun anInsurancePremiumIsPaidWithTheDateOfBirthPicked() {
        val screen = payTo("Insurance", "LIC")
        screen.type(R.id.et_customer_acc_number, "POL55512")
        screen.type(R.id.et_bill_amount, "2100")
        screen.tap(R.id.btn_recharge)
        awaitToast(string(R.string.dob_error_message))
        // The premium needs a date of birth; the date picked is shown and sent in Account as
        // day-month-year without leading zeros, and 5000 - 2100 = 2900 is left.
        screen.pickDate(R.id.et_dob, LocalDate.of(1962, 3, 5))
        assertEquals("5-3-1962", screen.text(R.id.et_dob))
        screen.tap(R.id.btn_recharge)
        await("the premium to be paid") { screen.isFinishing }
        val payment = api.state.payments.single()
        assertEquals("LIC bill of Rs 2100.00 for POL55512 paid: Success, transaction id ${payment.transId}", ShadowToast.getTextOfLatestToast())
        assertEquals("5-3-1962", payment.fields["Account"])
        assertEquals(2900.0, balance(), 0.0)
    }

    /** The phone's address book: contact 7 with one number. */
    private class AddressBook : ContentProvider() {
        override fun onCreate() = true
        /**
         * A contacts URI answers one row with its own id and a phone flag of 1; any other URI is
         * taken as a phone lookup and answers the number only when the selection args are exactly
         * ["7"].
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            if (uri.pathSegments.first() == "contacts") MatrixCursor(arrayOf("_id", "has_phone_number")).apply { addRow(arrayOf(uri.lastPathSegment, "1")) }
            else MatrixCursor(arrayOf("data1")).apply { if (args?.toList() == listOf("7")) addRow(arrayOf("+91 11-2345 6789")) }
        /**
         * Nothing is written to this provider; the other operations return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Read again from api.state on each call, so it reflects what the screens have paid.
     */
    private fun balance() = api.state.findMember("9876500002")!!.Balance

    /** Logs in and waits for the dashboard's circles, which the payment screens list. */
    private fun dashboard(): MainActivity = logIn().also { await("the circles") { AppConstant.circleList.size > 1 } }

    /** Taps a service tile on the dashboard and brings up its operator screen. */
    private fun operators(main: MainActivity, tile: String): OperatorActivity {
        // The tile is found by its text, waiting until the dashboard shows it.
        tap(row(main, tile))
        // The tap starts the operator screen on main, and the cast fails the test if another
        // activity opened.
        return follow(main) as OperatorActivity
    }

    /** From the dashboard, through the service's operators, to the operator's payment screen. */
    private fun payTo(tile: String, operator: String): FragmentActivity {
        val list = operators(dashboard(), tile)
        tap(row(list, operator))
        // Payment screens differ per service, so only FragmentActivity is assumed; the status
        // dialog is then found through its fragment manager.
        return follow(list) as FragmentActivity
    }

    /** The operators each page shows, by the page's service type. */
    private fun pages(list: OperatorActivity): Map<String, List<String>> =
        list.supportFragmentManager.fragments.filterIsInstance<OperatorFragment>().associate { page ->
            page.arguments!!.getString("param1")!! to texts(page.view!!).filter { it.id == R.id.tv_operator_title }.map { it.text.toString() }
        }

    /** The tappable row (a service tile or an operator) that shows the text. */
    private fun row(screen: Activity, text: String): View {
        var found: View? = null
        // The search runs again on every poll since the text may appear only after the list loads;
        // the first view with the exact text wins.
        await("a row \"$text\"") { found = texts(screen.window.decorView).firstOrNull { it.text.toString() == text }; found != null }
        var view = found!!
        // Climbs from the text to its enclosing ll_list_item, the view the tests tap.
        while (view.id != R.id.ll_list_item) view = view.parent as View
        return view
    }

    /** What the status dialog shows: transaction id, operator, number, amount and status. */
    private fun status(screen: FragmentActivity): List<String> {
        // The status dialog is the fragment shown under the tag CompliantReversalDialog.
        val view = screen.shown("CompliantReversalDialog").view!!
        return listOf(R.id.tv_txn_id, R.id.tv_operator, R.id.tv_mobile_no, R.id.tv_amount, R.id.tv_recharge_status)
            .map { view.findViewById<TextView>(it).text.toString() }
    }
}
