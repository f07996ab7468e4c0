/*
 * Collects an insurance policy number, date of birth and bill amount for one operator, checks them
 * and sends a single "RechargeRequest" JSON payload through the inherited execute call. Operator
 * details arrive as intent extras in onCreate. They are stored in fields that initialize and the
 * pay button's handler read later, so onCreate fills them before either runs. The date field opens
 * a picker built once in setDateTimeField, and onDateSet writes the chosen date back into that
 * field. Replies come back through onResponseHandler, which branches on the request code to update
 * the balance text or to finish the screen after a successful payment.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.util.ConnectionDetector
import com.ralvavia.util.network.ApiEndPoint
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InsuranceActivity : BaseActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Filled from the "OPERATOR_ID" extra in onCreate and sent as the "Operator" value of the
     * payment request.
     */
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""
    /**
     * Passed to execute with the payment payload so onResponseHandler can tell this reply apart
     * from the balance reply.
     */
    private val INSURANCE_REQUEST_CODE: Int = 1010


    /**
     * Created in setDateTimeField and compared by identity in onDateSet, so only results from this
     * dialog reach the date field.
     */
    private var datePickerDialog: DatePickerDialog? = null
    val DATEPICKER_TAG = "datepicker"

    private val TAG = InsuranceActivity::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance)
        val mProgressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(mProgressBar)


        // The extras are read before initialize, which uses the operator name and image to fill
        // the header views.
        operatorId = intent.getStringExtra("OPERATOR_ID")
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")
        operatorName = intent.getStringExtra("OPERATOR_NAME")
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")
        initialize()

        setListener()
        // Runs last. Until it does, datePickerDialog is null and the safe calls in onClick skip
        // showing the dialog.
        setDateTimeField()
    }

    fun setDateTimeField() {
        findViewById<TextInputEditText>(R.id.et_dob).setOnClickListener(this)

        val calendar = Calendar.getInstance()
        val mYear = calendar.get(Calendar.YEAR)
        val mMonth = calendar.get(Calendar.MONTH)
        val mDay = calendar.get(Calendar.DAY_OF_MONTH)

        // Opens on today's date, with the month passed as Calendar's zero-based value, so March is
        // 2.
        datePickerDialog = DatePickerDialog.newInstance(this, mYear, mMonth, mDay)

    }

    override fun onClick(view: View) {
        // Compares the clicked view with the date field by reference, so other views sharing this
        // listener are ignored.
        if (view == findViewById<TextInputEditText>(R.id.et_dob)) {
            datePickerDialog?.setYearRange(1900, 2028);
            datePickerDialog?.show(fragmentManager, DATEPICKER_TAG)
        }
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // The month arrives zero-based, so one is added. Day 7 with month index 0 becomes "7-1-"
        // followed by the year, with no zero padding.
        val date = dayOfMonth.toString() + "-" + (monthOfYear + 1) + "-" + year
        when {
            view == datePickerDialog -> findViewById<TextInputEditText>(R.id.et_dob).setText(date)
        }
    }

    private fun initialize() {
        setHeader("Pay Your Insuarance")
        findViewById<LinearLayout>(R.id.more_option).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles the extra info section on each tap, using its current visibility as the
                // state and swapping the arrow icon to match.
                if (findViewById<LinearLayout>(R.id.info_layout).visibility == View.GONE) {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_up_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_down_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).visibility = View.GONE

                }
            }
        })

        var operatorImageView = findViewById<ImageView>(R.id.iv_operator_logo)
        // The operator image extra is appended as a path to the main server endpoint before
        // loading.
        operatorImageView.loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN + operatorImage)
        var operatorNameTextView = findViewById<TextView>(R.id.tv_operator_name)
        operatorNameTextView.setText(operatorName)
    }

    private fun setListener() {
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Connectivity is read up front but only consulted after every field check passes,
                // so a validation message always takes precedence over the offline message.
                val isConnectedToInternet = ConnectionDetector.isConnected(this@InsuranceActivity)
                val mobile: String = getFromPrefs(AppConstant.MOBILE)
                val password: String = getFromPrefs(AppConstant.PASSWORD)
                val customerName = findViewById<TextInputEditText>(R.id.et_cus_name).text.toString().trim()
                val customerMobile = findViewById<TextInputEditText>(R.id.et_cus_mobile).text.toString().trim()
                // A fresh random GUID is made on every tap, so each submission carries its own
                // identifier.
                val guid = UUID.randomUUID().toString()
                val imeiId: String = getFromPrefs(AppConstant.IMEIid)
                val ipAddress: String = getFromPrefs(AppConstant.IPADDRESS)
                val etCustomerIdNumber: String = findViewById<TextInputEditText>(R.id.et_customer_acc_number).text.toString().trim()
                var dob: String = findViewById<TextInputEditText>(R.id.et_dob).text.toString().trim()
                val billAmount = findViewById<TextInputEditText>(R.id.et_bill_amount).text.toString().trim()

                // Checks run in order and only the first failure is shown. For example, an empty
                // policy number together with an empty amount reports only the policy error.
                if (etCustomerIdNumber.isEmpty()) {
                    showValidationMessage(AppConstant.INVALID_POLICY_ERROR)
                } else if (etCustomerIdNumber.length == 0) {
                    showValidationMessage(AppConstant.INVALID_POLICY_ERROR)
                } else if (dob.isEmpty()) {
                    showValidationMessage(AppConstant.INVALID_DOB_ERROR)

                } else if (billAmount.isEmpty()) {
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                } else if (billAmount == "0") {
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                } else if (isConnectedToInternet) {
                    showProgress()

                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put("MethodName", "RechargeRequest")
                        jsonObject.put("UserID", mobile)
                        jsonObject.put("Password", password)
                        jsonObject.put("Number", etCustomerIdNumber)
                        jsonObject.put("Amount", billAmount)
                        jsonObject.put("Operator", operatorId)
                        // Circle is always "1", and the coupon and promo fields are sent empty or
                        // zero. Only the form values, stored credentials, operator and GUID vary
                        // between requests.
                        jsonObject.put("Circle", "1")
                        jsonObject.put("caNumber", "")
                        jsonObject.put("Cycle", "")
                        jsonObject.put("DueDate", "")
                        // the date of birth is sent in the "Account" field
                        jsonObject.put("Account", dob)
                        jsonObject.put("IPAddress", ipAddress)
                        jsonObject.put("IMEINumber", imeiId)
                        jsonObject.put("CustomerName", customerName)
                        jsonObject.put("CustomerMobile", customerMobile)
                        jsonObject.put("CoupanCodeStr", "")
                        jsonObject.put("CoupanAmount", "0")
                        jsonObject.put("PromoCode", "")
                        jsonObject.put("GUID", guid)


                    } catch (e: JSONException) {
                        // A failed put is only logged. Execution continues, and execute below
                        // sends whatever keys were already added.
                        e.printStackTrace()
                    }

                    // The payload goes out as a string tagged with INSURANCE_REQUEST_CODE. Its
                    // reply is handled in the matching branch of onResponseHandler.
                    execute(jsonObject.toString(), INSURANCE_REQUEST_CODE)
                } else {
                    showValidationMessage(AppConstant.INTERNET_FAILURE)
                }

            }
        })
    }

    override fun onResume() {
        // refreshBalance is called before super.onResume on every resume, including the first one
        // after onCreate.
        refreshBalance()
        super.onResume()
    }


    /**
     * Both branches parse the reply as a JSON array of objects. Each object has a "Status" string,
     * where "0" means success and any other value carries an "Error Description".
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        when (requestCode) {
            GET_BALANCE_REQUEST_CODE -> {
                var jsonArray = JSONArray(response)
                var jsonArrayLength = jsonArray.length()
                for (i in 0 until jsonArrayLength) {
                    var jsonObject = jsonArray.getJSONObject(i)
                    if (jsonObject.getString("Status").equals("0")) {
                        var balance: String = jsonObject.optString("Balance")
                        // Each successful entry overwrites the balance text, so when several
                        // entries arrive, the last successful one is what stays shown.
                        findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance.toString()
                    } else {
                        var errorDescription: String = jsonObject.getString("Error Description")
                        showToast(errorDescription)
                    }
                }
            }

            INSURANCE_REQUEST_CODE -> {
                var jsonArray = JSONArray(response)
                var jsonArrayLength = jsonArray.length()
                for (i in 0 until jsonArrayLength) {
                    var jsonObject = jsonArray.getJSONObject(i)
                    // On success the description is toasted and finish is requested. The loop
                    // still goes on through any remaining entries in the array.
                    if (jsonObject.getString("Status").equals("0")) {
                        Toast.makeText(this@InsuranceActivity, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        var errorDescription: String = jsonObject.getString("Error Description")
                        showToast(errorDescription)
                    }
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
