/*
 * Runs a money-transfer screen in stages driven by server replies. A remitter mobile number is
 * checked first, and then the same screen shows the remitter's limits, the saved beneficiaries and
 * a form that either sends funds or adds a beneficiary. Every network call builds a JSON request
 * with a MethodName and passes it to the inherited execute with one of the request codes. All
 * replies return to onResponseHandler, which branches on that code and on the reply's Status
 * field. The submit button's label decides the next step, the spinner callback and reset keep the
 * form's selection fields, and deleting a beneficiary runs as an OTP request, an OTP dialog and a
 * verification call.
 */
package com.ralvavia.activity

import android.app.Dialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.BeneficiaryAdapter
import com.ralvavia.pojo.BeneficiaryPojo
import com.ralvavia.pojo.RemitterPojo
import com.ralvavia.pojo.ServiceTypePojo
import com.ralvavia.util.ConnectionDetector
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

/**
 * Handles its own three spinners through onItemSelected and the beneficiary edit and delete views
 * through onClick, while the submit button has its own anonymous listener.
 */
class CashoutRequestActivity : BaseActivity(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    val TAG = CashoutRequestActivity::class.java.simpleName

    /**
     * Each request code tags one call to execute so onResponseHandler can tell which reply it got;
     * the values only need to be distinct from one another.
     */
    private val CHECK_REMITTER_REQUEST_CODE = 1001
    private val BANK_REQUEST_CODE = 1002
    private val SAVE_BENEFICIARY_REQUEST_CODE = 1003
    private val TOTAL_PAY_AMOUNT_REQUEST_CODE = 1004
    private val FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE = 1007
    private val DELETE_BENEFICIARY_OTP_REQUEST_CODE = 1005
    private val VERIFY_OTP_FOR_DELETE_BENEFICAIARY = 1006
    /**
     * Created in initializeFundTransfer over beneficiaryList, so it is not initialized until a
     * remitter check returns statuscode TXN.
     */
    lateinit var adapter: BeneficiaryAdapter

    /**
     * Assigned only when a remitter check reply has statuscode TXN, just before
     * initializeFundTransfer reads it; as a lateinit property, reading it earlier throws.
     */
    private lateinit var remitterDetail: RemitterPojo

    /**
     * Backing lists for the three spinners. actionList and paymentModeList are emptied and filled in
     * initializeFundTransfer, and bankList is emptied and filled by the bank reply with a placeholder
     * row at index 0.
     */
    var actionList = ArrayList<String>()
    var bankList = ArrayList<ServiceTypePojo>()
    var paymentModeList = ArrayList<String>()
    lateinit var actionAdapter: ArrayAdapter<String>
    lateinit var bankAdapter: ArrayAdapter<ServiceTypePojo>
    lateinit var paymentModeAdapter: ArrayAdapter<String>
    /**
     * Current spinner choices. bankId stays empty while the placeholder bank row is selected, and
     * save and transfer reject that; paymentMode returns to IMPS, the first mode row, on reset.
     */
    var action = "FUND TRANSFER"
    var bankId = ""
    var paymentMode = "IMPS"

    /**
     * Read from preferences in initialize and sent as UserID and Password with every request
     * except the bank list.
     */
    private var userId: String = ""
    private var password: String = ""
    /**
     * Set from the mobile field only when a remitter check returns Status 0, then sent with saves,
     * transfers and both delete steps; until then it is empty.
     */
    private var remitterMobile: String = ""

    /**
     * Cleared and rebuilt on each successful remitter check; indexes into it are what the edit and
     * delete views carry in their tags.
     */
    private var beneficiaryList = ArrayList<BeneficiaryPojo>()

    /**
     * The credentials and header are set up first, and then the input listeners are wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_request)
        initialize()
        setListener()
    }

    /**
     * All three spinners share onItemSelected, which tells them apart by id. The submit listener
     * reads the button's current label on every click, so changing that label elsewhere is what
     * moves the screen between verifying, transferring and saving.
     */
    private fun setListener() {
        val spAction = findViewById<Spinner>(R.id.spinner_action)
        spAction.onItemSelectedListener = this

        val spBank = findViewById<Spinner>(R.id.spinner_bank)
        spBank.onItemSelectedListener = this

        val spMode = findViewById<Spinner>(R.id.spinner_mode)
        spMode.onItemSelectedListener = this

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tv_submit = findViewById<TextView>(R.id.tv_submit)
                // The Transfer label is set by initializeFundTransfer and onItemSelected, and Save
                // by onItemSelected; a label matching none of the three makes the click do
                // nothing.
                if (tv_submit.text.equals("Continue")) {
                    checkNumber()
                } else if (tv_submit.text.equals("Transfer")) {
                    transfer()
                } else if (tv_submit.text.equals("Save")) {
                    save()
                }
            }
        })

        // The confirm and amount watchers mirror each other, so the total is requested only when
        // both fields hold the same text, and it is not empty. For an amount of 500, typing 5, 50
        // and 500 into confirm clears the total twice and then asks the server once for 500.
        findViewById<TextInputEditText>(R.id.et_confirm_amount).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
                if (amount.isNotEmpty() && amount.equals(s.toString())) {
                    getTotalPayAmount(amount)
                } else {
                    // An empty total makes transfer refuse to proceed until the two amounts match
                    // again and a new total arrives.
                    findViewById<TextInputEditText>(R.id.et_total_pay_amount).setText("")
                }
            }

        })

        findViewById<TextInputEditText>(R.id.et_amount).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Two empty fields, as reset leaves them, ask for no total.
            override fun afterTextChanged(sb: Editable) {
                val amount = sb.toString()
                val confirmAmount = findViewById<TextInputEditText>(R.id.et_confirm_amount).text.toString().trim()
                if (amount.isNotEmpty() && amount.equals(confirmAmount)) {
                    getTotalPayAmount(amount)
                } else {
                    findViewById<TextInputEditText>(R.id.et_total_pay_amount).setText("")
                }
            }

        })

    }

    /**
     * Hides the balance, refresh and top-up controls of the shared header and caches the stored
     * user id and password for the requests that follow.
     */
    private fun initialize() {
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Cashout Request")
        findViewById<ImageView>(R.id.iv_refresh_balance).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_top_up).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title_balance).visibility = View.GONE
        findViewById<TextView>(R.id.tv_balance).visibility = View.GONE

        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
    }

    /**
     * Only the edit and delete views of a beneficiary row are handled. Both need an Int tag under
     * R.string.transfer_position that is a valid index into beneficiaryList.
     */
    override fun onClick(v: View) {
        val checkList = arrayOf(R.id.tv_transfer, R.id.iv_delete)
        val CHECK_IDS = HashSet<Int>()
        for (i in checkList) CHECK_IDS.add(i)
        if (CHECK_IDS.contains(v.id)) {
            // The beneficiary row position is stored in the view's tag
            val pos = v.getTag(R.string.transfer_position) as Int
            when (v.id) {
                // Delete starts by asking for an OTP for the row's account. Edit passes the
                // position to FillTransferFormTask, which switches to fund transfer and fills the
                // form.
                R.id.iv_delete -> getOtpForDeleteBeneficiary(beneficiaryList[pos].account)
                R.id.tv_transfer -> FillTransferFormTask().execute(pos.toString())
            }
        }
    }

    /**
     * Checks run in the order connectivity, empty, length. So 98765 gets the invalid-number
     * message and nothing is sent; any trimmed text of ten or more characters passes. The reply is
     * handled under CHECK_REMITTER_REQUEST_CODE.
     */
    private fun checkNumber() {
        val isInternetConnected = ConnectionDetector.isConnected(this)
        val et_mobile = findViewById<TextInputEditText>(R.id.et_mobile)
        val strMobile = et_mobile.text.toString().trim()
        if (!isInternetConnected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else if (TextUtils.isEmpty(strMobile))
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        else if (strMobile.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "dmrremmitermobileverify")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RemitterMobile", strMobile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            super.execute(jsonString, CHECK_REMITTER_REQUEST_CODE)
        }
    }

    /**
     * Turns the verification screen into the transfer screen by hiding the mobile input and
     * showing the remitter card, the common fields, the transfer block and the beneficiary list.
     * Submit becomes Transfer. It must run only after remitterDetail and beneficiaryList are
     * filled, and bank choices appear only once getBank's reply arrives.
     */
    private fun initializeFundTransfer() {
        val tv_submit = findViewById<TextView>(R.id.tv_submit)
        tv_submit.setText("Transfer")

        val til_mobile = findViewById<TextInputLayout>(R.id.til_mobile)
        til_mobile.visibility = View.GONE

        val cv_remitter_detail = findViewById<CardView>(R.id.cv_remitter_detail)
        cv_remitter_detail.visibility = View.VISIBLE

        val ll_common = findViewById<LinearLayout>(R.id.ll_common)
        ll_common.visibility = View.VISIBLE

        val ll_fund_transfer = findViewById<LinearLayout>(R.id.ll_fund_transfer)
        ll_fund_transfer.visibility = View.VISIBLE

        val rv_beneficiary = findViewById<RecyclerView>(R.id.rv_beneficiary)
        rv_beneficiary.visibility = View.VISIBLE

        // FUND TRANSFER comes first, so position 0 of the action spinner means transfer;
        // FillTransferFormTask relies on this when it selects 0.
        actionList.clear()
        actionList.add("FUND TRANSFER")
        actionList.add("ADD BENEFICIARY")
        actionAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, actionList)
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val actionSpinner = findViewById<Spinner>(R.id.spinner_action)
        actionSpinner.adapter = actionAdapter

        // The adapter wraps bankList itself, so the bank reply only has to add rows and call
        // notifyDataSetChanged.
        bankAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bankList)
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val bankSpinner = findViewById<Spinner>(R.id.spinner_bank)
        bankSpinner.adapter = bankAdapter

        // IMPS at index 0 matches the default paymentMode and reset's selection of position 0.
        paymentModeList.clear()
        paymentModeList.add("IMPS")
        paymentModeList.add("NEFT")
        paymentModeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paymentModeList)
        paymentModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val modeSpinner = findViewById<Spinner>(R.id.spinner_mode)
        modeSpinner.adapter = paymentModeAdapter

        findViewById<TextView>(R.id.tv_remitter_name).setText("Hi, " + remitterDetail.name)
        findViewById<TextView>(R.id.tv_remitter_mobile).setText(remitterDetail.mobile)
        findViewById<TextView>(R.id.tv_limit).setText(remitterDetail.total)
        findViewById<TextView>(R.id.tv_remaining).setText(remitterDetail.remaining)

        // The adapter receives the same list object that onResponseHandler fills.
        adapter = BeneficiaryAdapter(beneficiaryList)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_beneficiary).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_beneficiary).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_beneficiary).adapter = adapter

        // Requested last, after the bank adapter exists, because the bank reply calls
        // notifyDataSetChanged on that adapter.
        getBank()
    }

    /**
     * Sends only the method name, with no credentials; the reply is handled under
     * BANK_REQUEST_CODE.
     */
    private fun getBank() {
        val isInternetConnected = ConnectionDetector.isConnected(this)
        if (!isInternetConnected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "gettbankdetails")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            super.execute(jsonString, BANK_REQUEST_CODE)
        }
    }

    /**
     * Called by the amount watchers whenever amount and confirm amount match and are not empty,
     * so each keystroke that keeps them equal sends a new request. The reply's Description is
     * written into the total pay field, and the field is cleared on failure.
     */
    private fun getTotalPayAmount(amount: String) {
        val isInternetConnected = ConnectionDetector.isConnected(this)
        if (!isInternetConnected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "totalpayamount")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("Amount", amount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            super.execute(jsonString, TOTAL_PAY_AMOUNT_REQUEST_CODE)
        }
    }

    /**
     * First step of deleting a beneficiary: asks the server for an OTP for the account. The reply
     * carries BAccount, which passes through the OTP dialog to sendOtp.
     */
    private fun getOtpForDeleteBeneficiary(accountNo: String) {
        val isInternetConnected = ConnectionDetector.isConnected(this)
        if (!isInternetConnected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "deletedmrotp")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RMobile", remitterMobile)
                jsonObject.put("BAccountNo", accountNo)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            super.execute(jsonString, DELETE_BENEFICIARY_OTP_REQUEST_CODE)
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure: connectivity, account, bank,
     * IFSC, name, then beneficiary mobile. An empty account is reported even when every other
     * field is also empty. A successful reply closes the activity.
     */
    private fun save() {
        val isInternetConnected = ConnectionDetector.isConnected(this)
        val beneficiaryNumber = findViewById<TextInputEditText>(R.id.et_beneficiary_number).text.toString()
        val accountNo = findViewById<TextInputEditText>(R.id.et_account_number).text
        val ifsc = findViewById<TextInputEditText>(R.id.et_ifsc).text
        val beneficiaryName = findViewById<TextInputEditText>(R.id.et_beneficeiary_name).text

        if (!isInternetConnected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else if (TextUtils.isEmpty(accountNo))
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(bankId))
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(ifsc))
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(beneficiaryName))
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(beneficiaryNumber))
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        else if (beneficiaryNumber.length < 10) {
            showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "addbenificisary")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RMoboile", remitterMobile)
                jsonObject.put("BBank", bankId)
                jsonObject.put("BMobile", beneficiaryNumber)
                jsonObject.put("BAccountNO", accountNo)
                jsonObject.put("BIFSC", ifsc)
                jsonObject.put("BName", beneficiaryName)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObject.toString()
            super.execute(jsonString, SAVE_BENEFICIARY_REQUEST_CODE)
        }
    }

    /**
     * Reads and trims every form field, then validates in order. The total pay field must already
     * hold a value from a total pay reply before a transfer can be sent.
     */
    private fun transfer() {
        val isInternetConnected = ConnectionDetector.isConnected(this)
        val accountNo = findViewById<TextInputEditText>(R.id.et_account_number).text.toString().trim()
        val ifsc = findViewById<TextInputEditText>(R.id.et_ifsc).text.toString().trim()
        val beneficiaryName = findViewById<TextInputEditText>(R.id.et_beneficeiary_name).text.toString().trim()
        val beneficiaryNumber = findViewById<TextInputEditText>(R.id.et_beneficiary_number).text.toString().trim()
        val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
        val confirmAmount = findViewById<TextInputEditText>(R.id.et_confirm_amount).text.toString().trim()
        val totalPayAmount = findViewById<TextInputEditText>(R.id.et_total_pay_amount).text.toString().trim()

        if (!isInternetConnected)
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        else if (TextUtils.isEmpty(accountNo))
            showValidationMessage(AppConstant.EMPTY_ACCOUNT_NO_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(bankId))
            showValidationMessage(AppConstant.EMPTY_BANK_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(ifsc))
            showValidationMessage(AppConstant.EMPTY_IFSC_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(beneficiaryName))
            showValidationMessage(AppConstant.EMPTY_BENEFICIARY_NAME_ERROR_MESSAGE)
        else if (TextUtils.isEmpty(beneficiaryNumber))
            showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
        else if (TextUtils.isEmpty(amount))
            showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
        else if (TextUtils.isEmpty(confirmAmount))
            showValidationMessage(AppConstant.EMPTY_CONFIRM_AMOUNT_ERROR)
        else if (amount.toInt() != confirmAmount.toInt())
            showValidationMessage(AppConstant.NO_MATCH_AMOUNT_AND_CONFIRM_AMOUNT_ERROR)
        else if (totalPayAmount.length == 0)
            showValidationMessage(AppConstant.EMPTY_TOTAL_PAY_AMOUNT_ERROR)
        else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "fundtransfer")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("RMoboile", remitterMobile)
                jsonObject.put("BMobile", beneficiaryNumber)
                jsonObject.put("BBank", bankId)
                jsonObject.put("Mode", paymentMode)
                jsonObject.put("BAccountNO", accountNo)
                jsonObject.put("BIFSC", ifsc)
                jsonObject.put("BName", beneficiaryName)
                jsonObject.put("Amount", amount)
                jsonObject.put("ConfirmAmount", confirmAmount)
                jsonObject.put("Totalpayamount", totalPayAmount)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            hideProgress()
            val jsonString = jsonObject.toString()
            // A successful reply opens a dialog whose button closes the activity.
            super.execute(jsonString, FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE)
        }
    }

    /**
     * Fires for all three spinners, including when a selection changes in code, as reset and
     * FillTransferFormTask do.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val checkList = arrayOf(R.id.spinner_action, R.id.spinner_bank, R.id.spinner_mode)
        val CHECK_IDS = HashSet<Int>()
        for (i in checkList) CHECK_IDS.add(i)
        if (CHECK_IDS.contains(parent.id)) {
            when (parent.id) {
                R.id.spinner_mode -> paymentMode = paymentModeList.get(position)
                // Position 0 is the Select Bank placeholder and maps to an empty bankId. Other
                // rows store the entry's serviceTypeName, the same value FillTransferFormTask
                // matches against a beneficiary's bank.
                R.id.spinner_bank -> bankId = if (position == 0) "" else bankList.get(position).serviceTypeName
                // Switching the action relabels submit, which changes what a submit click does,
                // and shows or hides the transfer block. The form is then cleared through reset so
                // values from one action do not carry into the other.
                R.id.spinner_action -> {
                    action = actionList.get(position)
                    if (action.equals("FUND TRANSFER")) {
                        findViewById<TextView>(R.id.tv_submit).setText("Transfer")
                        findViewById<LinearLayout>(R.id.ll_fund_transfer).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.tv_submit).setText("Save")
                        findViewById<LinearLayout>(R.id.ll_fund_transfer).visibility = View.GONE
                    }
                    reset()
                }
            }
        }
    }

    /**
     * bankId and paymentMode are set directly instead of waiting for the spinner callbacks, so
     * they hold their defaults at once. Clearing the two amount fields also runs their watchers,
     * which clear the total pay field.
     */
    private fun reset() {
        findViewById<TextInputEditText>(R.id.et_account_number).setText("")
        findViewById<Spinner>(R.id.spinner_bank).setSelection(0)
        findViewById<TextInputEditText>(R.id.et_ifsc).setText("")
        findViewById<TextInputEditText>(R.id.et_beneficeiary_name).setText("")
        findViewById<TextInputEditText>(R.id.et_beneficiary_number).setText("")
        findViewById<Spinner>(R.id.spinner_mode).setSelection(0)
        findViewById<TextInputEditText>(R.id.et_amount).setText("")
        findViewById<TextInputEditText>(R.id.et_confirm_amount).setText("")
        findViewById<TextInputEditText>(R.id.et_total_pay_amount).setText("")
        bankId = ""
        paymentMode = "IMPS"
    }

    // Switches to the fund transfer action and fills the form with the chosen beneficiary
    inner class FillTransferFormTask : AsyncTask<String, String, String>() {

        /**
         * Position of the beneficiary being edited, taken from the task's result.
         */
        private var pos: Int? = null

        /**
         * Switches the action spinner to fund transfer on the main thread, laid out at once, so its
         * selection callback (which resets the form) is queued before onPostExecute fills the form.
         */
        override fun onPreExecute() {
            findViewById<Spinner>(R.id.spinner_action).setSelection(0, false)
        }

        /**
         * Parses the position passed to execute. The position is returned unchanged as text.
         */
        override fun doInBackground(vararg params: String): String {
            val position = params[0].toInt()
            return position.toString()
        }

        /**
         * Runs on the main thread and copies the beneficiary's account, IFSC, name and mobile into
         * the form. The bank spinner moves to the row whose serviceTypeName equals the
         * beneficiary's bank. If several rows match, the last one wins; if none matches, the
         * current selection stays.
         */
        override fun onPostExecute(result: String) {
            pos = result.toInt()
            findViewById<TextInputEditText>(R.id.et_account_number).setText(beneficiaryList[pos!!].account)
            for (i in 0 until bankList.size) {
                if (bankList.get(i).serviceTypeName.equals(beneficiaryList[pos!!].bank)) {
                    findViewById<Spinner>(R.id.spinner_bank).setSelection(i)
                }
            }
            findViewById<TextInputEditText>(R.id.et_ifsc).setText(beneficiaryList[pos!!].ifsc)
            findViewById<TextInputEditText>(R.id.et_beneficeiary_name).setText(beneficiaryList[pos!!].name)
            findViewById<TextInputEditText>(R.id.et_beneficiary_number).setText(beneficiaryList[pos!!].mobile)
        }

        override fun onProgressUpdate(vararg p0: String?) {
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }

    /**
     * Every reply is parsed as JSON and dispatched by request code. Status 0 means success, and
     * any other value shows the Error Description text as a toast. A reply that is not JSON, or
     * lacks a field read with getString, throws JSONException.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonObject = JSONObject(response)
        // On any Status 0 reply the beneficiary list is cleared and the remitter mobile captured.
        // The remitter and beneficiaries are rebuilt, and the transfer screen shown, only when
        // statuscode is TXN; any other statuscode leaves the screen as it is with an empty list.
        if (requestCode == CHECK_REMITTER_REQUEST_CODE) {
            if (jsonObject.getString("Status").equals("0")) {
                beneficiaryList.clear()
                remitterMobile = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()
                if (jsonObject.getString("statuscode").equals("TXN")) {
                    val data = jsonObject.getJSONObject("data")
                    val remitter = data.getJSONObject("remitter")
                    val RemitterLimit = data.getJSONArray("remitter_limit")
                    // Only the first entry of remitter_limit is read; its total and remaining
                    // values are what the remitter card displays.
                    val limit = RemitterLimit.getJSONObject(0).getJSONObject("limit")

                    val id = remitter.getString("id")
                    val name = remitter.getString("name")
                    val mobile = remitter.getString("mobile")
                    val address = remitter.getString("address")
                    val pincode = remitter.getString("pincode")
                    val city = remitter.getString("city")
                    val state = remitter.getString("state")
                    val kycstatus = remitter.getString("kycstatus")
                    val consumedlimit = remitter.getString("consumedlimit")
                    val remaininglimit = remitter.getString("remaininglimit")
                    val kycdocs = remitter.getString("kycdocs")
                    val is_verified = remitter.getString("is_verified")
                    val perm_txn_limit = remitter.getString("perm_txn_limit")
                    val total = limit.getString("total")
                    val consumed = limit.getString("consumed")
                    val remaining = limit.getString("remaining")

                    remitterDetail = RemitterPojo(id, name, mobile, address, pincode, city, state, kycstatus, consumedlimit, remaininglimit, kycdocs, is_verified, perm_txn_limit, total, consumed, remaining)

                    val beneficiaryArray = data.getJSONArray("beneficiary")

                    for (i in 0 until beneficiaryArray.length()) {
                        val benificiary = beneficiaryArray.getJSONObject(i)
                        val id = benificiary.getString("id")
                        val name = benificiary.getString("name")
                        val mobile = benificiary.getString("mobile")
                        val account = benificiary.getString("account")
                        val bank = benificiary.getString("bank")
                        val status = benificiary.getString("status")
                        val lastsuccessdate = benificiary.getString("last_success_date")
                        val lastsuccessname = benificiary.getString("last_success_name")
                        val lastsuccessimps = benificiary.getString("last_success_imps")
                        val ifsc = benificiary.getString("ifsc")
                        val imps = benificiary.getString("imps")

                        val beneficiary = BeneficiaryPojo(id, name, mobile, account, bank, status, lastsuccessdate, lastsuccessname, lastsuccessimps, ifsc, imps)
                        beneficiaryList.add(beneficiary)
                    }

                    // Runs after remitterDetail and beneficiaryList are filled, since it reads
                    // both.
                    initializeFundTransfer()
                }
            } else {
                val errorDescription = jsonObject.getString("Error Description")
                showToast(errorDescription)
            }
        } else if (requestCode == BANK_REQUEST_CODE) {
            if (jsonObject.getString("Status").equals("0")) {
                // The placeholder takes index 0 so spinner positions line up with the Select Bank
                // choice, which onItemSelected maps to an empty bankId. Bank fields are read with
                // optString, so a missing id or name becomes an empty string instead of throwing.
                var bank = ServiceTypePojo("0", "Select Bank")
                bankList.clear()
                bankList.add(bank)
                val dataArr = jsonObject.getJSONArray("data")
                for (j in 0 until dataArr.length()) {
                    val bankObj = dataArr.getJSONObject(j)

                    val id = bankObj.optString("id")
                    val bank_name = bankObj.optString("bank_name")

                    bank = ServiceTypePojo(id, bank_name)
                    bankList.add(bank)
                }
                bankAdapter.notifyDataSetChanged()
            } else {
                val errorDescription = jsonObject.getString("Error Description")
                showToast(errorDescription)
            }
        } else if (requestCode == SAVE_BENEFICIARY_REQUEST_CODE) {
            if (jsonObject.getString("Status").equals("0")) {
                // A saved beneficiary closes the screen rather than refreshing the list.
                this@CashoutRequestActivity.finish()
            } else {
                val errorDescription = jsonObject.getString("Error Description")
                showToast(errorDescription)
            }
        } else if (requestCode == FUND_TRANSFER_SUCCESSFUL_REQUEST_CODE) {
            if (jsonObject.getString("Status").equals("0")) {
                val description = jsonObject.getString("Description")
                displayTransactionSuccessfullDialog(description)
            } else {
                val errorDescription = jsonObject.getString("Error Description")
                showToast(errorDescription)
            }
        } else if (requestCode == TOTAL_PAY_AMOUNT_REQUEST_CODE) {
            if (jsonObject.getString("Status").equals("0")) {
                // Description holds the total to pay, which transfer later sends as
                // Totalpayamount.
                findViewById<TextInputEditText>(R.id.et_total_pay_amount).setText(jsonObject.getString("Description"))
            } else {
                findViewById<TextInputEditText>(R.id.et_total_pay_amount).setText("")
                val errorDescription = jsonObject.getString("Error Description")
                showToast(errorDescription)
            }
        } else if (requestCode == DELETE_BENEFICIARY_OTP_REQUEST_CODE) {
            if (jsonObject.getString("Status").equals("0")) {
                val description = jsonObject.getString("Description")
                showToast(description)
                // The account comes from the reply, not from the tapped row, and is carried into
                // the OTP dialog.
                val bAccount = jsonObject.getString("BAccount")
                displayOTPDialog(bAccount)
            } else {
                val errorDescription = jsonObject.getString("Error Description")
                showToast(errorDescription)
            }
        } else if (requestCode == VERIFY_OTP_FOR_DELETE_BENEFICAIARY) {
            if (jsonObject.getString("Status").equals("0")) {
                val description = jsonObject.getString("Description")
                showToast(description)
                // The dialog's button re-runs checkNumber, which reloads the remitter and
                // beneficiary list from the server.
                displayCommonDialog("Beneficiary Deleted Successfully.")
            } else {
                val errorDescription = jsonObject.getString("Error Description")
                showToast(errorDescription)
            }
        }
    }

    /**
     * Only logs the failure; no message is shown to the user here.
     */
    override fun onErrorHandler(err: Throwable) {

        Log.e(TAG + " Error ", err.message ?: err.toString())
    }

    /**
     * A dialog that cannot be cancelled, so its button is the only way out, and that button also
     * finishes the activity.
     */
    fun displayTransactionSuccessfullDialog(msg: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val text = dialog.findViewById<TextView>(R.id.text_exit) as TextView

        text.setText(msg)
        val btnYES = dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL) as LinearLayout
        btnYES.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                dialog.dismiss()
                finish()
            }
        })
        dialog.show()
    }

    /**
     * Uses the same layout, but its button re-runs checkNumber with the number still held in the
     * hidden mobile field, which refreshes the remitter and beneficiaries.
     */
    fun displayCommonDialog(msg: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.custom_dialog_withheader)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val text = dialog.findViewById<TextView>(R.id.text_exit) as TextView

        text.setText(msg)
        val btnYES = dialog.findViewById<LinearLayout>(R.id.btn_yes_exit_LL) as LinearLayout
        btnYES.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkNumber()
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Collects the OTP for a beneficiary deletion. The dialog is dismissed on every click, so an
     * empty OTP shows a toast and the deletion must be started again from the row.
     */
    fun displayOTPDialog(bAccount: String) {
        val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_otp_fund_transfer)
        val etOtp = dialog.findViewById<TextInputEditText>(R.id.et_otp) as TextInputEditText
        val btnYES = dialog.findViewById<TextView>(R.id.tv_submit) as TextView
        btnYES.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val strOtp = etOtp.text.toString().trim()
                if (strOtp.equals("")) {
                    showToast(getString(R.string.valid_otp_error_message))
                } else {
                    sendOtp(strOtp, bAccount)
                }
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Final deletion step: sends the OTP with the remitter mobile and account. The reply is
     * handled under VERIFY_OTP_FOR_DELETE_BENEFICAIARY.
     */
    private fun sendOtp(otp: String, bAccount: String) {
        showProgress()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("MethodName", "verifyotpfordeletebeneficiary")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
            jsonObject.put("RMobile", remitterMobile)
            jsonObject.put("OTP", otp)
            jsonObject.put("BAccountNo", bAccount)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val jsonString = jsonObject.toString()
        super.execute(jsonString, VERIFY_OTP_FOR_DELETE_BENEFICAIARY)
    }
}
