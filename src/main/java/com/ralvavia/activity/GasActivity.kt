/*
 * Collects a gas bill payment from the user, checks the entered fields, and passes a
 * RechargeRequest JSON string to execute together with a request code. The operator id, name,
 * image path and service code arrive as intent extras in onCreate, which reads them before
 * initialize and setListener run. Replies reach onResponseHandler, which branches on the request
 * code. Balance replies update the balance label. Recharge replies show the description and close
 * the screen when Status is "0".
 */
package com.ralvavia.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.util.ConnectionDetector
import com.ralvavia.util.network.ApiEndPoint

import java.util.UUID

import kotlinx.android.synthetic.main.activity_gas.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GasActivity : BaseActivity() {

    private var operatorId=""
    private var serviceTypeCode=""
    private var operatorName=""
    private var operatorImage=""
    /**
     * Passed to execute with the recharge body. onResponseHandler matches it to tell recharge
     * replies apart from balance replies.
     */
    private val GAS_RECHARGE_REQUEST_CODE = 1009
    private val TAG=GasActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas)
        setupProgressBar(findViewById(R.id.progressbar))

        // These extras must be read before initialize, which shows the name and image, and before
        // any click builds the request from operatorId.
        operatorId=intent.getStringExtra("OPERATOR_ID")
        serviceTypeCode=intent.getStringExtra("SERVICE_TYPE_CODE")
        operatorName=intent.getStringExtra("OPERATOR_NAME")
        operatorImage=intent.getStringExtra("OPERATOR_IMAGE")

        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Pay Your Gas Bill")
        // Toggles the extra info panel and flips the arrow icon
        more_option.setOnClickListener {
            if (info_layout.visibility== View.GONE){
                arrow_layout.setImageResource(R.drawable.ic_up_arrow)
                info_layout.visibility=View.VISIBLE
            }else{
                arrow_layout.setImageResource(R.drawable.ic_down_arrow)
                info_layout.visibility=View.GONE
            }
        }
        // The image extra is a path, appended to the main server endpoint to form the logo URL.
        iv_operator_logo.loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN+operatorImage)
        tv_operator_name.text=operatorName
    }

    private fun setListener() {
        btn_recharge.setOnClickListener {
            // Every value is read when the button is clicked, so the request carries the current
            // field contents. Each click also makes a new GUID.
            val isNetConnected=ConnectionDetector.isConnected(this@GasActivity)
            val userName = getFromPrefs(AppConstant.MOBILE)
            val userPass = getFromPrefs(AppConstant.PASSWORD)
            val customerName = et_cus_name.text.toString().trim()
            val customerMobile = et_cus_mobile.text.toString().trim()
            val guId = UUID.randomUUID().toString()
            var imeiNumber = getFromPrefs(AppConstant.IMEIid)
            var ipAddress = getFromPrefs(AppConstant.IPADDRESS)
            var consumerNo = et_customer_acc_number.text.toString().trim()
            var billGroupNo = et_bill_grou_no.text.toString().trim()
            var rechargeAmount = et_bill_amount.text.toString().trim()

            // The checks run in order and only the first failing one shows a message. Because the
            // network check comes last, field errors appear even when offline.
            if (consumerNo.isEmpty()) {
                showValidationMessage(AppConstant.INVALID_CONSUMER_NUMBER_ERROR)
            } else if (consumerNo.isEmpty()) {
                showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
            } else if (billGroupNo.isEmpty()) {
                showValidationMessage(AppConstant.INVALID_BILL_GROUP_ERROR)
            } else if (rechargeAmount.isEmpty()) {
                showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
            } else if (rechargeAmount == "0") {
                showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
            } else if (!isNetConnected) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {

                showProgress()

                val jsonObject = JSONObject()
                try {
                    jsonObject.put("MethodName", "RechargeRequest")
                    jsonObject.put("UserID", userName)
                    jsonObject.put("Password", userPass)
                    jsonObject.put("Number", consumerNo)
                    jsonObject.put("Amount", rechargeAmount)
                    jsonObject.put("Operator", operatorId)
                    // Circle, Cycle, DueDate and the coupon and promo fields are sent with fixed
                    // values. The consumer number fills both Number and caNumber, and the bill
                    // group number is sent as Account.
                    jsonObject.put("Circle", "1")
                    jsonObject.put("caNumber", consumerNo)
                    jsonObject.put("Cycle", "")
                    jsonObject.put("DueDate", "")
                    jsonObject.put("Account", billGroupNo)
                    jsonObject.put("IPAddress", ipAddress)
                    jsonObject.put("IMEINumber", imeiNumber)
                    jsonObject.put("CustomerName", customerName)
                    jsonObject.put("CustomerMobile", customerMobile)
                    jsonObject.put("CoupanCodeStr", "")
                    jsonObject.put("CoupanAmount", "0")
                    jsonObject.put("PromoCode", "")
                    jsonObject.put("GUID", guId)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val jsonStr = jsonObject.toString()
                execute(jsonStr, GAS_RECHARGE_REQUEST_CODE)
            }
        }
    }

    override fun onResume() {
        // refreshBalance runs on every resume, before super.onResume, so the balance is requested
        // again whenever the screen returns.
        refreshBalance()
        super.onResume()
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // The reply is parsed as a JSON array and each element is handled on its own. A Status of
        // "0" counts as success, and any other value shows that element's "Error Description" as a
        // toast.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            val length = jsonArray.length()

            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)

                if (jsonObject.getString("Status").equals("0")) {
                    val walletBalance = jsonObject.optString("Balance")
                    // For example, a Balance of "150.00" is shown as the Rs string resource
                    // followed by 150.00.
                    tv_balance.text= resources.getString(R.string.Rs) + walletBalance
                } else {
                    val msg: String = jsonObject.getString("Error Description")
                    showToast(msg)
                }
            }
        }else if (requestCode == GAS_RECHARGE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            val length = jsonArray.length()
            for (i in 0 until length) {
                val jsonObject = jsonArray.getJSONObject(i)

                // finish does not stop the loop, so any later elements in the array are still read
                // and may show their own toasts.
                if (jsonObject.getString("Status").equals("0")) {
                    Toast.makeText(this, jsonObject.getString("Description"), Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    val msg: String = jsonObject.getString("Error Description")
                    showToast(msg)
                }
            }
        }
    }
}
