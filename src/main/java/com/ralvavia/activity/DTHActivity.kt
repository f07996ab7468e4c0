/*
 * Collects a DTH subscriber id, an amount and an optional circle, confirms them in a dialog, and
 * then posts a RechargeRequest JSON text through the inherited execute method. onCreate reads the
 * operator id, name, image path and service type code from the launching intent before initialize
 * and setListener run, because both use them. Replies arrive in onResponseHandler, which branches
 * on the request code: a balance reply updates the balance label, and a recharge reply opens a
 * RechargeStatusDialog for each successful entry or toasts its error description. onResume asks
 * for the balance again each time the screen returns.
 */
package com.ralvavia.activity

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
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

/**
 * The class is the circle spinner's selection listener, but the chosen circle is read from the
 * spinner only when the recharge button is pressed.
 */
class DTHActivity : BaseActivity(), AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position 0 and every later circle position fall into empty branches, so selecting a
        // circle changes nothing on screen.
        when (position) {
            0 -> {
            }
            else -> {
                when (parent!!.id) {
                    R.id.circle_spinner -> {
                    }
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * These are filled from intent extras in onCreate before any view code reads them. operatorId
     * becomes the Operator field of the request, and operatorName appears in the confirmation text
     * and the status dialog.
     */
    private var serviceTypeCode = ""
    var operatorId = ""
    var operatorName = ""
    private var operatorImage = ""

    /**
     * Tags the recharge request given to execute and selects the recharge branch in
     * onResponseHandler.
     */
    val MOBILE_RECHARGE_REQUEST_CODE: Int = 1006

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dth)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        // The extras must be read before initialize, which uses operatorImage and operatorName to
        // fill the operator logo and name views.
        operatorId = intent.getStringExtra("OPERATOR_ID")
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")
        operatorName = intent.getStringExtra("OPERATOR_NAME")
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Recharge")
        val til_mobile = findViewById<TextInputLayout>(R.id.til_mobile)
        // On this screen the til_mobile field holds the subscriber id, so its hint is set to
        // match.
        til_mobile.hint = "Subscriber id"
        val iv_operator_logo = findViewById<ImageView>(R.id.iv_operator_logo)
        // operatorImage is a path that is appended to the server base address.
        iv_operator_logo.loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN + operatorImage)
        val tv_operator_name = findViewById<TextView>(R.id.tv_operator_name)
        tv_operator_name.text = operatorName

        // Position 0 of AppConstant.circleList is treated as no circle when the button is pressed.
        var circleAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.circle_spinner).adapter = circleAdapter
    }

    private fun setListener() {
        findViewById<Spinner>(R.id.circle_spinner).onItemSelectedListener = this
        val btn_recharge = findViewById<AppCompatButton>(R.id.btn_recharge)
        btn_recharge.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                // The inputs and stored credentials are all captured at click time, and the YES
                // handler uses these captured values, so editing the fields while the dialog is
                // open does not change the request.
                var isNetwork = ConnectionDetector.isConnected(this@DTHActivity)
                val userID = getFromPrefs(AppConstant.MOBILE)
                val password = getFromPrefs(AppConstant.PASSWORD)
                val customerName = getFromPrefs(AppConstant.NAME)
                // Each press of the button, and so each confirmation dialog, gets its own GUID.
                val guID = UUID.randomUUID().toString()
                val IMEINumber = getFromPrefs(AppConstant.IMEIid)
                val ipAddress = getFromPrefs(AppConstant.IPADDRESS)
                val et_mobile = findViewById<TextInputEditText>(R.id.et_mobile)
                val number = et_mobile.text.toString().trim()
                val et_amount = findViewById<TextInputEditText>(R.id.et_amount)
                val amount = et_amount.text.toString().trim()
                val pos = findViewById<Spinner>(R.id.circle_spinner).selectedItemPosition
                // Position 0 gives an empty Circle value, while position 3, for example, sends
                // circleList[3].circleID.
                val circleId = when (pos) {
                    0 -> {
                        ""
                    }
                    else -> {
                        AppConstant.circleList.get(pos).circleID
                    }
                }
                when {
                    // The checks run in order and only the first failure is shown. With both
                    // fields empty, only the subscriber error appears, and the network check runs
                    // only after all input checks pass.
                    number.isEmpty() -> {
                        showValidationMessage(AppConstant.EMPTY_SUBSCRIBER_ERROR)
                    }
                    amount.isEmpty() -> {
                        showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                    }
                    amount == "0" -> {
                        showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                    }
                    !isNetwork -> {
                        showValidationMessage(AppConstant.INTERNET_FAILURE)
                    }
                    else -> {
                        // Nothing is sent until YES is pressed, and No only closes the dialog.
                        val alert = android.support.v7.app.AlertDialog.Builder(this@DTHActivity)
                        alert.setMessage("!! Are you sure want to recharge your $operatorName DTH no. $number for the Amount $amount")
                        alert.setPositiveButton("YES", object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                showProgress()
                                val jsonObjMobileRecharge = JSONObject()
                                try {
                                    jsonObjMobileRecharge.put("MethodName", "RechargeRequest")
                                    jsonObjMobileRecharge.put("UserID", userID)
                                    jsonObjMobileRecharge.put("Password", password)
                                    jsonObjMobileRecharge.put("Number", number)
                                    jsonObjMobileRecharge.put("Amount", amount)
                                    jsonObjMobileRecharge.put("Operator", operatorId)
                                    jsonObjMobileRecharge.put("Circle", circleId)
                                    // These fields are sent blank and CoupanAmount is sent as "0"
                                    // for this recharge.
                                    jsonObjMobileRecharge.put("CANumber", "")
                                    jsonObjMobileRecharge.put("Cycle", "")
                                    jsonObjMobileRecharge.put("DueDate", "")
                                    jsonObjMobileRecharge.put("Account", "")
                                    jsonObjMobileRecharge.put("IPAddress", ipAddress)
                                    jsonObjMobileRecharge.put("IMEINumber", IMEINumber)
                                    jsonObjMobileRecharge.put("CustomerName", customerName)
                                    jsonObjMobileRecharge.put("CustomerMobile", userID)
                                    jsonObjMobileRecharge.put("CoupanCodeStr", "")
                                    jsonObjMobileRecharge.put("CoupanAmount", "0")
                                    jsonObjMobileRecharge.put("PromoCode", "")
                                    jsonObjMobileRecharge.put("GUID", guID)


                                } catch (e: JSONException) {
                                    // If a put throws, the exception is only printed and the
                                    // object built so far is still sent.
                                    e.printStackTrace()
                                }
                                val jsonString = jsonObjMobileRecharge.toString()
                                // MOBILE_RECHARGE_REQUEST_CODE lets onResponseHandler choose the
                                // recharge branch for the reply.
                                execute(jsonString, MOBILE_RECHARGE_REQUEST_CODE)
                            }
                        })
                        alert.setNegativeButton("No", null)
                        alert.create().show()
                    }
                }

            }
        })
    }

    /**
     * refreshBalance runs before super.onResume, so every return to the screen asks for the
     * balance again.
     */
    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    /**
     * Both reply types are JSON arrays of objects in which Status "0" means success, and any other
     * status shows that object's Error Description as a toast. A response that is not a JSON array
     * makes the JSONArray constructor throw JSONException, and nothing here catches it.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonBalanceArray = JSONArray(response)
            for (i in 0 until jsonBalanceArray.length()) {
                val balanceObj = jsonBalanceArray.getJSONObject(i)
                when (balanceObj.getString("Status")) {
                    "0" -> {
                        val balance = balanceObj.optString("Balance")
                        val tv_balance = findViewById<TextView>(R.id.tv_balance)
                        // The label is the Rs string resource followed by the Balance text
                        // unchanged, and a missing Balance key gives an empty string through
                        // optString.
                        tv_balance.text = resources.getString(R.string.Rs) + balance
                    }
                    else -> {
                        val errorMessage = balanceObj.getString("Error Description")
                        showToast(errorMessage)
                    }
                }
            }
        } else if (requestCode == MOBILE_RECHARGE_REQUEST_CODE) {
            val jsonRechargeArray = JSONArray(response)
            for (i in 0 until jsonRechargeArray.length()) {
                val jsonRechargeObj = jsonRechargeArray.getJSONObject(i)
                when (jsonRechargeObj.getString("Status")) {
                    "0" -> {
                        // These fields are read with getString, unlike Balance, so a success
                        // object that lacks any of them throws JSONException.
                        val number = jsonRechargeObj.getString("Number")
                        val amount = jsonRechargeObj.getString("Amount")
                        val rechargeStatus = jsonRechargeObj.getString("RechargeStatus")
                        val transactionID = jsonRechargeObj.getString("TransactionID")
                        // One status dialog is shown for each successful element, so an array
                        // holding two successes opens two dialogs.
                        val status = RechargeStatusDialog.newInstance(transactionID, operatorName, number, amount, rechargeStatus)
                        status.show(supportFragmentManager)
                    }
                    else -> {
                        val errorMessage = jsonRechargeObj.getString("Error Description")
                        showToast(errorMessage)
                    }
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
