/*
 * Builds a screen where the user asks for a fund top-up. It collects amount, date, payment mode
 * and remark, plus source bank, destination bank and reference number for non-cash modes, then
 * posts them as a JSON "addfundrequest". On creation it fires two bank lookups, and their replies
 * come back through onResponseHandler, keyed by request code, to fill the two bank spinners;
 * balance replies arrive through the same handler. Spinner callbacks write the chosen values into
 * the payMode and bank-name fields, which requestFund and check later read. Choosing Cash, or a
 * failed parent-bank entry, hides the bank inputs and clears their values.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.pojo.BankDetailPojo
import com.ralvavia.util.ConnectionDetector
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is itself the listener for all three spinners and for the date picker, so
 * onItemSelected has to tell the spinners apart by the parent view id.
 */
class TopUpRequestActivity : BaseActivity() , AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener { 


    /**
     * Each execute call is tagged with one of these codes so onResponseHandler can route the
     * reply; they must stay distinct from each other and from GET_BALANCE_REQUEST_CODE.
     */
    private val TOPUP_REQUEST_CODE = 1017
    private val FROM_BANK_REQUEST_CODE = 1018
    private val TO_BANK_REQUEST_CODE = 1019
    /**
     * Index 0 is a placeholder that onItemSelected treats as no choice, and index 1 must stay
     * "Cash" because a failed to-bank entry selects position 1 to force cash.
     */
    var paymentModeList = ArrayList<String>()
    private var dateFormatter: SimpleDateFormat? = null
    private var datePicker: DatePickerDialog? = null
    /**
     * Each list backs its spinner adapter directly, so a spinner position indexes the list;
     * element 0 is the placeholder added before the server rows.
     */
    private var fromBankDetail = ArrayList<BankDetailPojo>()
    private var toBankDetail = ArrayList<BankDetailPojo>()
    /**
     * An empty string means nothing chosen, and requestFund and check rely on that.
     */
    private var payMode = ""
    private var fromBankName = ""
    private var toBankName = ""
    /**
     * Refreshed from the input field on every submit and cleared by hideViews.
     */
    private var referenceNo = ""
    val DATEPICKER_TAG = "datepicker"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_top_up)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        // initialize must run before setListener, because the date field's click handler
        // dereferences datePicker with !!.
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Topup Request")
        findViewById<ImageView>(R.id.iv_top_up).visibility = View.GONE
        val newCalendar = Calendar.getInstance()

        // The picker opens on today's date, so that is what the user sees until they pick another
        // day.
        datePicker = DatePickerDialog.newInstance(this,
                newCalendar.get(Calendar.YEAR),
                newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH))

        paymentModeList.add("Select Payment Mode")
        paymentModeList.add("Cash")
        paymentModeList.add("Cheque")
        paymentModeList.add("Demand Draft(DD)")
        paymentModeList.add("Net Banking")
        paymentModeList.add("Online")

        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paymentModeList)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.payment_mode_spinner).adapter = adapter

        // Both requests go out back to back, and each reply is routed by request code rather than
        // by arrival order, so either may return first.
        getBankName("getbanknames")
        getBankName("getparentbankdetails")
    }

    private fun setListener() {

        findViewById<TextInputEditText>(R.id.et_date).setOnClickListener {
            // Limits the selectable years to 1985 through 2028 each time the picker is opened.
            datePicker!!.setYearRange(1985, 2028)
            datePicker!!.show(fragmentManager, DATEPICKER_TAG)
        }
        findViewById<Spinner>(R.id.payment_mode_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.from_bank_spinner).onItemSelectedListener = this
        findViewById<Spinner>(R.id.to_bank_spinner).onItemSelectedListener = this
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            requestFund()
        }
    }


    override
    fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        // monthOfYear is zero-based, so day 5, monthOfYear 0 and year Y give the text "5/1/Y"; day
        // and month are not zero-padded.
        val month = monthOfYear + 1
        val date = "$dayOfMonth/$month/$year"
        findViewById<TextInputEditText>(R.id.et_date).setText(date)

    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        when (parent!!.id) {
            R.id.from_bank_spinner -> {
                if (position != 0) {
                    // The position indexes fromBankDetail directly because the adapter wraps that
                    // same list; position 0 is the placeholder and clears the choice.
                    fromBankName = fromBankDetail[position].bankerMasterName
                } else {
                    fromBankName = ""
                }
            }
            R.id.payment_mode_spinner -> {
                if (position != 0) {
                    payMode = paymentModeList[position]
                    // Cash hides and clears the bank inputs, and any other mode shows them again,
                    // so after switching back from Cash the banks and reference must be chosen
                    // anew.
                    if (payMode == "Cash") {
                        hideViews()
                    } else {
                        findViewById<Spinner>(R.id.from_bank_spinner).visibility = View.VISIBLE
                        findViewById<Spinner>(R.id.to_bank_spinner).visibility = View.VISIBLE
                        findViewById<TextInputEditText>(R.id.et_reference_no).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_from_bank).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_to_bank).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_transfer_type).visibility = View.VISIBLE
                    }
                } else {
                    // The placeholder clears payMode but leaves the bank views as the last mode
                    // set them.
                    payMode = ""
                }
            }
            R.id.to_bank_spinner -> {
                if (position != 0) {
                    toBankName = toBankDetail[position].bankerMasterName
                } else {
                    toBankName = ""
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * The name "getbanknames" fills the from-bank spinner, and any other method name is routed to
     * the to-bank spinner.
     */
    fun getBankName(method: String) {
        val isInternetOn = ConnectionDetector.isConnected(this@TopUpRequestActivity)
        val mobileNo = getFromPrefs(AppConstant.MOBILE)
        // The stored mobile number and password are sent as credentials with every request this
        // screen makes.
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!isInternetOn) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", method)
                jsonObject.put("UserID", mobileNo)
                jsonObject.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (method == "getbanknames") {
                execute(jsonObject.toString(), FROM_BANK_REQUEST_CODE)
            } else {
                execute(jsonObject.toString(), TO_BANK_REQUEST_CODE)
            }
        }
    }


    // Returns true when bank details required by the chosen payment mode are missing.
    private fun check(): Boolean {
        // Cash skips all bank checks. Otherwise from bank, to bank and reference are checked in
        // that order, so only the first missing item is toasted.
        if (payMode == "Cash") {
            return false
        }
        if (fromBankName.isEmpty()) {
            showToast("Select from Bank Name")
            return true
        }
        if (toBankName.isEmpty()) {
            showToast("Select to Bank Name")
            return true
        }
        if (TextUtils.isEmpty(referenceNo)) {
            showToast("Reference No. can't be blank")
            return true
        }

        return false
    }

    /**
     * Validation runs in a fixed order (amount, date, payment mode, remark, then bank details),
     * and each failure shows one message and stops before anything is sent.
     */
    private fun requestFund() {
        val isInternetOn = ConnectionDetector.isConnected(this@TopUpRequestActivity)
        val mobileNo = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val date = findViewById<TextInputEditText>(R.id.et_date).text.toString().trim()
        val amount = findViewById<TextInputEditText>(R.id.et_fund_amount).text.toString().trim()
        val remark = findViewById<TextInputEditText>(R.id.et_remark).text.toString().trim()
        // Stored in the field rather than a local so that check() sees the text just typed.
        referenceNo = findViewById<TextInputEditText>(R.id.et_reference_no).text.toString().trim()
        if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
            return
        }
        if (TextUtils.isEmpty(date)) {
            showValidationMessage(AppConstant.EMPTY_DATE_ERROR)
            return
        }
        if (payMode.isEmpty()) {
            showValidationMessage(AppConstant.PAYMENT_MODE_ERROR)
            return
        }
        if (TextUtils.isEmpty(remark)) {
            showValidationMessage(AppConstant.REMARK_MODE_ERROR)
            return
        }

        // check() returns true when data is missing, so the request is built only when it returns
        // false.
        if (!check()) {
            if (!isInternetOn) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {
                showProgress()
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("MethodName", "addfundrequest")
                    jsonObject.put("UserID", mobileNo)
                    jsonObject.put("Password", password)
                    jsonObject.put("Amount", amount)
                    jsonObject.put("FromBankName", fromBankName)
                    jsonObject.put("ToBankName", toBankName)
                    jsonObject.put("PaymentMode", payMode)
                    jsonObject.put("ChequeOrDDNumber", referenceNo)
                    jsonObject.put("ChequeDate", date)
                    jsonObject.put("Remark", remark)
                    // PaymentProof and Rcode are always sent empty from this screen.
                    jsonObject.put("PaymentProof", "")
                    jsonObject.put("Rcode", "")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Log the request without the password
                val loggedRequest = JSONObject(jsonObject.toString())
                // The password is removed only from the copy, so the object passed to execute
                // still carries it.
                loggedRequest.remove("Password")
                println("Request Topup : $loggedRequest")
                execute(jsonObject.toString(), TOPUP_REQUEST_CODE)
            }
        }
    }

    /**
     * The balance is refreshed every time the screen returns to the foreground, and its reply
     * arrives as GET_BALANCE_REQUEST_CODE.
     */
    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    /**
     * Every reply is parsed as a JSON array of objects whose "Status" of "0" marks success;
     * anything else is treated as an error entry.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                // getString throws if "Status" is absent, unlike the optString used in the bank
                // branches, which yields an empty string and counts as failure.
                if (jsonObject.getString("Status") == "0") {
                    val balance = jsonObject.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {
                    showToast(jsonObject.getString("Error Description"))
                }
            }
        } else if (requestCode == FROM_BANK_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            // An empty array leaves the list empty and the spinner without an adapter, so
            // fromBankName stays "" and check blocks every non-cash request.
            if (jsonArray.length() != 0) {
                fromBankDetail.add(BankDetailPojo("0", "Select Your Bank Name"))
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // Rows with a non-zero status are skipped silently here, unlike the to-bank
                    // branch, which reacts to them.
                    if (jsonObject.optString("Status") == "0") {
                        val BankerMasterID = jsonObject.optString("BankerMasterID")
                        val BankerMasterName = jsonObject.optString("BankerMasterName")
                        val bankDetail = BankDetailPojo(BankerMasterID, BankerMasterName)
                        fromBankDetail.add(bankDetail)
                    }
                }
                val adapter = ArrayAdapter(this@TopUpRequestActivity, android.R.layout.simple_spinner_dropdown_item, fromBankDetail)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.from_bank_spinner).adapter = adapter
            }

        } else if (requestCode == TO_BANK_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            if (jsonArray.length() != 0) {
                toBankDetail.add(BankDetailPojo("0", "Select Your Bank Name"))
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    if (jsonObject.optString("Status") == "0") {
                        val BankName = jsonObject.optString("BankName")
                        // Only the bank name is kept, so the id is left empty.
                        val bankDetail = BankDetailPojo("", BankName)
                        toBankDetail.add(bankDetail)
                    } else {
                        // A failed entry locks the payment mode to cash
                        findViewById<Spinner>(R.id.payment_mode_spinner).setSelection(1)
                        // payMode and hideViews are applied directly, and the spinner is then
                        // disabled so the user cannot leave Cash; this runs once for each failed
                        // row.
                        payMode = "Cash"
                        hideViews()
                        findViewById<Spinner>(R.id.payment_mode_spinner).isEnabled = false
                    }
                }
                val adapter = ArrayAdapter(this@TopUpRequestActivity, android.R.layout.simple_spinner_dropdown_item, toBankDetail)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.to_bank_spinner).adapter = adapter
            }

        } else if (requestCode == TOPUP_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                // On success the server's description is shown and the screen closes; on failure
                // the error text is toasted and the form stays open.
                if (jsonObject.getString("Status") == "0") {
                    Toast.makeText(this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show()
                    finish()

                } else {
                    showToast(jsonObject.getString("Error Description"))
                }
            }
        }
    }

    /**
     * Clearing the bank names and reference here means a Cash request sends those fields empty,
     * and check() finds them unset if a non-cash mode is chosen again.
     */
    private fun hideViews() {
        findViewById<Spinner>(R.id.from_bank_spinner).visibility = View.GONE
        findViewById<Spinner>(R.id.to_bank_spinner).visibility = View.GONE
        findViewById<TextInputEditText>(R.id.et_reference_no).visibility = View.GONE
        findViewById<TextView>(R.id.tv_from_bank).visibility = View.GONE
        findViewById<TextView>(R.id.tv_to_bank).visibility = View.GONE
        findViewById<TextView>(R.id.tv_transfer_type).visibility = View.GONE
        fromBankName = ""
        toBankName = ""
        referenceNo = ""
        findViewById<TextInputEditText>(R.id.et_reference_no).setText("")
    }

    override fun onErrorHandler(err: Throwable) {

    }


}
