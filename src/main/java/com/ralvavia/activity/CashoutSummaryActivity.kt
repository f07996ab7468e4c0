/*
 * Shows a list of cashout records for a chosen date range and an optional account number.
 * initialize reads the stored credentials, fills the from and to fields with one month ago and
 * today, wires two date-picker dialogs whose picks come back through onDateSet, and starts a first
 * search by clicking the search button in code. search checks the connection and the dates, builds
 * a JSON request with the credentials, and passes it to execute with MY_ORDERS_REQUEST_CODE.
 * onResponseHandler parses the Data array into orderList, which the adapter holds by reference,
 * and then redraws the list.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.CashoutSumaryAdapter
import com.ralvavia.pojo.CashoutSummaryPojo
import com.ralvavia.util.ConnectionDetector
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class CashoutSummaryActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    /**
     * onDateSet tells the two dialogs apart by reference, so each must stay the instance created
     * in initialize.
     */
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null

    val DATEPICKER_TAG = "datepicker"
    lateinit var adapter: CashoutSumaryAdapter

    private var userId = ""
    private var password = ""

    /**
     * The adapter wraps this same list object. search empties it and onResponseHandler refills it,
     * so it must never be replaced.
     */
    private val orderList = ArrayList<CashoutSummaryPojo>()

    private var MY_ORDERS_REQUEST_CODE = 1001


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_summary)

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        initialize()
    }

    private fun initialize() {
        setHeader("Cashout Summary")
        findViewById<ImageView>(R.id.iv_refresh_balance).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_top_up).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title_balance).visibility = View.GONE
        findViewById<TextView>(R.id.tv_balance).visibility = View.GONE

        // Credentials are read once here and reused by every search. A later change to the stored
        // values is not seen until the screen is rebuilt.
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)

        // Default range: from one month ago until today
        val calendar = Calendar.getInstance()
        // Calendar.add keeps the day when it can and otherwise clamps it, so the 31st moved into a
        // 30-day month becomes the 30th.
        calendar.add(Calendar.MONTH, -1)
        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so day 5 of the
        // third month reads "5/3/" followed by the year.
        val currentDate = currentDay.toString() + "/" + (currentMonth + 1) + "/" + currentYear

        findViewById<TextView>(R.id.from_date).text = currentDate

        // The picker opens on the same day as the prefilled from text, so the two agree until the
        // user picks a date.
        fromDatePickerDialog = DatePickerDialog.newInstance(this, currentYear, currentMonth, currentDay)

        val cal = Calendar.getInstance()
        val currentTDay = cal.get(Calendar.DAY_OF_MONTH).toString() + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR)

        findViewById<TextView>(R.id.to_date).text = currentTDay

        toDatePickerDialog = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))

        findViewById<TextView>(R.id.from_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Skips a second show while this dialog is already up. Both dialogs use
                // DATEPICKER_TAG.
                if (fromDatePickerDialog != null && fromDatePickerDialog!!.isVisible())
                    return
                fromDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
            }

        })

        findViewById<TextView>(R.id.to_date).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                if (toDatePickerDialog != null && toDatePickerDialog!!.isVisible())
                    return
                toDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
            }

        })

        adapter = CashoutSumaryAdapter(orderList)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        findViewById<AppCompatButton>(R.id.tv_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                search()
            }

        })

        // Runs the first search with the default one-month range. It must come after the adapter
        // is assigned, because the response handler calls notifyDataSetChanged on the lateinit
        // adapter.
        findViewById<AppCompatButton>(R.id.tv_search).performClick()
    }

    /**
     * Serves both dialogs. monthOfYear is zero-based, so 0 becomes "1". Any dialog that is not
     * fromDatePickerDialog writes to the to field.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        val date = dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year
        if (view == fromDatePickerDialog) {

            findViewById<TextView>(R.id.from_date).text = date
        } else {
            findViewById<TextView>(R.id.to_date).text = date
        }

    }

    private fun search() {

        var isConnected = ConnectionDetector.isConnected(this)

        var fromDate = findViewById<TextView>(R.id.from_date).text
        var toDate = findViewById<TextView>(R.id.to_date).text
        // The account number is optional. An empty string is sent as it is.
        var accountNo = findViewById<TextInputEditText>(R.id.et_account).getText().toString().trim()

        // The connection check comes before the date checks, so when offline only the connection
        // message shows.
        if (!isConnected) {
            var err_msg = getString(R.string.internet_failure)
            showToast(err_msg)
            return
        }

        if (TextUtils.isEmpty(fromDate)) {
            showValidationMessage(AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE)
            return
        }
        if (TextUtils.isEmpty(toDate)) {
            showValidationMessage(AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE)
            return
        }

        showProgress()
        // Old rows are dropped so the response replaces the earlier results instead of appending
        // to them.
        orderList.clear()

        val obj = JSONObject()
        // If a put throws, the exception is only printed and the partly built object is still
        // sent.
        try {

            obj.put("MethodName", "cashoutsummary")
            obj.put("UserID", userId)
            obj.put("Password", password)
            obj.put("Fromdate", fromDate)
            obj.put("ToDate", toDate)
            obj.put("AccountNo", accountNo)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        val str = obj.toString()

        execute(str, MY_ORDERS_REQUEST_CODE)
    }

    /**
     * A Status of "0" means success. Every Data element is read with getString, so a missing key
     * jumps to the catch, which redraws the rows read so far and tells the user.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        try {
            val obj = JSONObject(response)

            if (obj.getString("Status") == "0") {

                val Msrlist = obj.getJSONArray("Data")

                for (i in 0 until Msrlist.length()) {

                    var jsonObject = Msrlist.getJSONObject(i)

                    var ID = jsonObject.getString("ID")
                    var MsrNo = jsonObject.getString("MsrNo")
                    var AddDate = jsonObject.getString("AddDate")
                    var Status = jsonObject.getString("Status")
                    var StatusCode = jsonObject.getString("StatusCode")
                    var txnStatus = jsonObject.getString("txnStatus")
                    var RemitterMobile = jsonObject.getString("RemitterMobile")
                    var RequestAmount = jsonObject.getString("RequestAmount")
                    var Amount = jsonObject.getString("Amount")
                    var Name = jsonObject.getString("Name")
                    var AccountNo = jsonObject.getString("AccountNo")
                    var ModeofPayment = jsonObject.getString("ModeofPayment")
                    var IFSCCode = jsonObject.getString("IFSCCode")
                    var BankName = jsonObject.getString("BankName")
                    var IPAYID = jsonObject.getString("IPAYID")
                    var MemberCharge_amt = jsonObject.getString("MemberCharge_amt")
                    var TotalAmt = jsonObject.getString("Total_amt")
                    var PreviousBalance = jsonObject.getString("PreviousBalance")
                    var Balance = jsonObject.getString("Balance")

                    // The arguments follow the constructor's order, so a field added to the
                    // response must go in at the same position.
                    var pojo = CashoutSummaryPojo(ID, MsrNo, AddDate, Status, StatusCode, txnStatus, RemitterMobile, RequestAmount, Amount, Name, AccountNo, ModeofPayment,
                            IFSCCode, BankName, IPAYID, MemberCharge_amt, TotalAmt, PreviousBalance, Balance)
                    orderList.add(pojo)

                }
            } else {
                var error = obj.getString("Error Description")
                showToast(error)
            }

            // This runs on both branches, so after a server error the list shows empty, because
            // search has already cleared it.
            adapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            ex.printStackTrace()
            adapter.notifyDataSetChanged()
            showToast(getString(R.string.request_error_message))
        }

    }

    override fun onErrorHandler(err: Throwable) {

    }
}
