/*
 * Shows a recharge form for one operator, builds a recharge request from the typed number, the
 * amount and stored user data, and sends it when the button is tapped. onCreate reads the operator
 * extras into fields, initialize fills the header, input hint, logo, name and circle spinner, and
 * setListener wires the spinner and the button. The request goes out through execute with
 * MOBILE_RECHARGE_REQUEST_CODE, and onResponseHandler branches on that same code to show a status
 * dialog or an error toast. A separate balance reply is parsed there too and written into the
 * balance text.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.dialog.RechargeStatusDialog
import com.ralvavia.util.ConnectionDetector
import com.ralvavia.util.network.ApiEndPoint

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MobileRechargeActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""
    /**
     * Tag handed to execute with the recharge request and matched again in onResponseHandler to
     * pick the recharge parsing branch.
     */
    private val MOBILE_RECHARGE_REQUEST_CODE = 1006


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_recharge)
        setupProgressBar(findViewById(R.id.progressbar))
        // All four extras are expected to be present, since the fields they fill are non-null
        // Strings.
        operatorId = intent.getStringExtra("OPERATOR_ID")
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")
        operatorName = intent.getStringExtra("OPERATOR_NAME")
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Recharge")
        // The service type code only changes the hint of the number field: codes 1 and 2 ask for a
        // mobile number, 3 and 4 for a datacard number, and any other code falls to the DTH hint.
        when (serviceTypeCode) {
            "1", "2" -> {
                findViewById<TextInputLayout>(R.id.til_mobile).hint = "Mobile"
            }
            "3", "4" -> {
                findViewById<TextInputLayout>(R.id.til_mobile).hint = "Datacard No."
            }
            else -> {
                findViewById<TextInputLayout>(R.id.til_mobile).hint = "DTH Number"
            }
        }

        // operatorImage is a path appended to the main server endpoint, so the extra must hold a
        // relative path.
        findViewById<ImageView>(R.id.iv_operator_logo).loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN + operatorImage)
        findViewById<TextView>(R.id.tv_operator_name).text = operatorName

        // Setup Spinner
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.circle_spinner).adapter = arrayAdapter
    }

    private fun setListener() {
        findViewById<Spinner>(R.id.circle_spinner).onItemSelectedListener = this
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener {
            val isNetworkAvailable = ConnectionDetector.isConnected(this)
            val userId = getFromPrefs(AppConstant.MOBILE)
            val password = getFromPrefs(AppConstant.PASSWORD)
            val userName = getFromPrefs(AppConstant.NAME)
            // A fresh random GUID is made on every tap, so each submitted request carries its own
            // id.
            val guid = UUID.randomUUID().toString()
            val imeiId = getFromPrefs(AppConstant.IMEIid)
            val ipAddress = getFromPrefs(AppConstant.IPADDRESS)

            val mobileNumber = findViewById<TextInputEditText>(R.id.et_mobile).text.toString()
            val validateMobile = mobileNumber.trim()

            val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString()
            val validateAmount = amount.trim()

            // Position 0 is taken as no circle chosen, which leaves circleID empty.
            val position = findViewById<Spinner>(R.id.circle_spinner).selectedItemPosition
            var circleID = ""
            if (position != 0) {
                circleID = AppConstant.circleList[position].circleID
            }

            when {
                validateMobile.isEmpty() -> showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
                validateMobile.length < 10 -> showValidationMessage(AppConstant.INVALID_EMAIL_ERROR)
                validateAmount.isEmpty() -> showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                // The trimmed text must equal exactly "0" to hit this check.
                validateAmount == "0" -> showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                !isNetworkAvailable -> showValidationMessage(AppConstant.INTERNET_FAILURE)
                else -> {
                    // The progress indicator is shown only after every check passes.
                    showProgress()

                    val jsonObj = JSONObject()
                    try {
                        jsonObj.put("MethodName", "RechargeRequest")
                        jsonObj.put("UserID", userId)
                        jsonObj.put("Password", password)
                        jsonObj.put("Number", validateMobile)
                        jsonObj.put("Amount", validateAmount)
                        jsonObj.put("Operator", operatorId)
                        jsonObj.put("Circle", circleID)
                        jsonObj.put("CANumber", "")
                        jsonObj.put("Cycle", "")
                        jsonObj.put("DueDate", "")
                        jsonObj.put("Account", "")
                        jsonObj.put("IPAddress", ipAddress)
                        jsonObj.put("IMEINumber", imeiId)
                        jsonObj.put("CustomerName", userName)
                        jsonObj.put("CustomerMobile", userId)
                        jsonObj.put("CoupanCodeStr", "")
                        jsonObj.put("CoupanAmount", "0")
                        jsonObj.put("PromoCode", "")
                        jsonObj.put("GUID", guid)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The JSON is sent even if a put above threw, since the catch only prints the
                    // stack trace.
                    execute(jsonObj.toString(), MOBILE_RECHARGE_REQUEST_CODE)
                }
            }
        }
    }


    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position != 0) {
            when (parent!!.id) {
                R.id.circle_spinner -> {

                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // The response must parse as a JSON array. Each element is handled on its own, and a
        // Status of "0" marks success.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // PARSE get Balance DATA HERE...
            val responseDataArray = JSONArray(response)
            for (i in 0 until responseDataArray.length()) {
                val jObject = responseDataArray.getJSONObject(i)
                if (jObject.getString("Status") == "0") {
                    val balance = jObject.optString("Balance")
                    // The balance string from the server is put after the currency prefix from
                    // resources without any formatting.
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {
                    // A failed element reports its "Error Description" field as a toast, so an
                    // array with several failures shows several toasts.
                    val err = jObject.getString("Error Description")
                    showToast(err)
                }
            }

        } else if (requestCode == MOBILE_RECHARGE_REQUEST_CODE) {
            // PARSE Mobile Recharge DATA HERE...
            val responseDataArray = JSONArray(response)
            for (i in 0 until responseDataArray.length()) {
                val jObject = responseDataArray.getJSONObject(i)
                if (jObject.getString("Status") == "0") {
                    val mobileNumber = jObject.getString("Number")
                    val amount = jObject.getString("Amount")
                    val rechargeStatus = jObject.getString("RechargeStatus")
                    val transactionId = jObject.getString("TransactionID")
                    // The dialog gets the operator name from the launching intent, together with
                    // the number, amount, status and transaction id from the reply.
                    val dialog = RechargeStatusDialog.newInstance(transactionId, operatorName, mobileNumber, amount, rechargeStatus)
                    dialog.show(supportFragmentManager)
                } else {
                    val err = jObject.getString("Error Description")
                    showToast(err)
                }
            }

        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResume() {
        // This runs on every resume, including the first one after onCreate, so the balance is
        // asked for again each time the screen comes back to the front.
        refreshBalance()
        super.onResume()
    }
}
