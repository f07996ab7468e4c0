/*
 * Pays an electricity bill. The screen reads the chosen operator from the launching intent and
 * shows its logo and name. When the pay button is tapped, it checks the bill fields, builds a JSON
 * RechargeRequest and hands it to execute under its own request code. Replies return through
 * onResponseHandler, which routes them by request code: balance replies update the balance label,
 * and recharge replies either show the description and close the screen or show the error text.
 * onCreate must read the extras before initialize runs, because the logo path and name come from
 * those fields.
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
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ElectricityActivity : BaseActivity() {

    /**
     * The operator fields stay empty strings until onCreate fills them from intent extras;
     * initialize and the pay handler read them afterwards.
     */
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""
    /**
     * Tags the recharge call so onResponseHandler can route its reply; if it equalled
     * GET_BALANCE_REQUEST_CODE, the balance branch would take recharge replies.
     */
    private val ELECTRICITY_RECHARGE_REQUEST_CODE = 1008
    private val TAG = ElectricityActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electricity)

        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)
        operatorId = intent.getStringExtra("OPERATOR_ID")
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")
        operatorName = intent.getStringExtra("OPERATOR_NAME")
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")

        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Electricity Bill Payment")
        val ivOperatorLogo: ImageView = findViewById(R.id.iv_operator_logo)
        // The operator image is a path relative to the main server endpoint, so the two are joined
        // to form the URL.
        ivOperatorLogo.loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN + operatorImage)
        val tvOpName: TextView = findViewById(R.id.tv_operator_name)
        tvOpName.text = operatorName
        val moreOption: LinearLayout = findViewById(R.id.more_option)
        // If the info panel is GONE, it becomes VISIBLE with an up arrow; otherwise it is hidden
        // and the arrow points down.
        moreOption.setOnClickListener {
            if (findViewById<LinearLayout>(R.id.info_layout).visibility == View.GONE) {
                findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_up_arrow)
                findViewById<LinearLayout>(R.id.info_layout).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_down_arrow)
                findViewById<LinearLayout>(R.id.info_layout).visibility = View.GONE
            }
        }
    }

    private fun setListener() {
        val btnRecharge: AppCompatButton = findViewById(R.id.btn_recharge)
        btnRecharge.setOnClickListener {
            // Every input is read again on each tap, so edits made after an earlier rejected
            // attempt are the ones sent.
            val isConnected = ConnectionDetector.isConnected(this)
            val userId: String = getFromPrefs(AppConstant.MOBILE)
            val password: String = getFromPrefs(AppConstant.PASSWORD)
            val customerName = findViewById<TextInputEditText>(R.id.et_cus_name).text.toString().trim()
            val customerMobile = findViewById<TextInputEditText>(R.id.et_cus_mobile).text.toString().trim()
            // A new random GUID is made per tap and sent as the GUID field, so each submission
            // carries a distinct id.
            val trnId: String = UUID.randomUUID().toString()
            val IMEI: String = getFromPrefs(AppConstant.IMEIid)
            val ipAddress: String = getFromPrefs(AppConstant.IPADDRESS)
            val consumerNumber: String = findViewById<TextInputEditText>(R.id.et_customer_acc_number).text.toString().trim()
            val billingUnit = findViewById<TextInputEditText>(R.id.et_billing_unit).text.toString().trim()
            val dueDate = findViewById<TextInputEditText>(R.id.et_processing_cycle).text.toString().trim()
            val amount = findViewById<TextInputEditText>(R.id.et_bill_amount).text.toString().trim()
            val json = JSONObject()
            // The checks run in order and only the first failing one shows a message: empty
            // consumer number, empty amount, an amount equal to the text "0", then no connection.
            // Only when all pass is the request built and sent.
            when {
                consumerNumber.isEmpty() -> showValidationMessage(AppConstant.INVALID_CONSUMER_NUMBER_ERROR)
                consumerNumber.isEmpty() -> showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
                amount.isEmpty() -> showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                amount == "0" -> showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                !isConnected -> showValidationMessage(AppConstant.INTERNET_FAILURE)
                else -> {
                    showProgress()
                    try {
                        json.put("MethodName", "RechargeRequest")
                        json.put("UserID", userId)
                        json.put("Password", password)
                        //Payment Details
                        json.put("Number", consumerNumber)
                        json.put("Amount", amount)
                        json.put("Operator", operatorId)
                        // Circle is fixed at "1", while caNumber, Account, coupon and promo fields
                        // are sent as fixed empty or zero values; the billing unit field fills
                        // Cycle and the processing cycle field fills DueDate.
                        json.put("Circle", "1")
                        json.put("caNumber", "")
                        json.put("Cycle", billingUnit)
                        json.put("DueDate", dueDate)
                        json.put("Account", "")

                        //User Details
                        json.put("IPAddress", ipAddress)
                        json.put("IMEINumber", IMEI)
                        json.put("CustomerName", customerName)
                        json.put("CustomerMobile", customerMobile)
                        json.put("CoupanCodeStr", "")
                        json.put("CoupanAmount", "0")
                        json.put("PromoCode", "")
                        json.put("GUID", trnId)


                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    execute(json.toString(), ELECTRICITY_RECHARGE_REQUEST_CODE)
                }
            }
        }
    }

    /**
     * Both branches parse the reply as a JSON array of objects and treat a Status of "0" as
     * success; any other status shows that object's "Error Description" text. A successful
     * recharge reply shows its Description and finishes the activity, closing this screen.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(index)
                if (jsonObject.getString("Status") == "0") {
                    val balance = jsonObject.optString("Balance")
                    val tvBalance: TextView = findViewById(R.id.tv_balance)
                    // The balance is shown after the Rs string resource, so a Balance of "250.00"
                    // appears as that prefix followed by 250.00.
                    tvBalance.text = resources.getString(R.string.Rs) + balance
                } else
                    showToast(jsonObject.getString("Error Description"))
            }
        } else if (requestCode == ELECTRICITY_RECHARGE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(index)
                if (jsonObject.getString("Status") == "0") {
                    Toast.makeText(this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show()
                    finish()
                } else
                    showToast(jsonObject.getString("Error Description"))
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {}

    override fun onResume() {
        // refreshBalance runs before super.onResume on every resume, including the first one after
        // onCreate.
        refreshBalance()
        super.onResume()
    }

}
