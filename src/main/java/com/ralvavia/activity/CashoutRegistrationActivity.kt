/*
 * Runs a two-step cashout registration: first it requests an OTP for a mobile number, then it
 * submits that OTP together with outlet details. A single button drives both steps and picks its
 * action from its current label. After a successful OTP reply, the handler reveals the
 * registration fields and relabels the button, so the next tap submits. Both requests carry the
 * user ID and password read in initialize and are sent through execute with distinct request
 * codes, which onResponseHandler uses to tell the replies apart. A successful registration reply
 * closes the screen.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.util.ConnectionDetector

import org.json.JSONException
import org.json.JSONObject

class CashoutRegistrationActivity : BaseActivity() {

    /**
     * These codes must differ, since they are the only thing onResponseHandler uses to route a
     * reply.
     */
    private val REGISTER_REQUEST_CODE = 1002
    private val OTP_REQUEST_CODE = 1001
    /**
     * Filled once in initialize from preferences and reused by both requests.
     */
    private var userId: String = ""
    private var password: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cashout_registration)
        initialize()
        setListener()
    }

    private fun setListener() {
        // The button label decides whether to request the OTP or submit the registration
        findViewById<TextView>(R.id.tv_register).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // After a successful OTP reply the label becomes "Register", which no longer
                // matches send_otp, so later taps go to registerNow. If the OTP reply fails, the
                // label stays the same and the next tap requests the OTP again.
                if (findViewById<TextView>(R.id.tv_register).text.toString() == getString(R.string.send_otp))
                    sendOTP()
                else
                    registerNow()
            }
        })
    }

    private fun initialize() {
        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)

        setHeader("Cashout Registration")
        val ivRefresh: ImageView = findViewById(R.id.iv_refresh_balance)
        ivRefresh.visibility = View.GONE
        val ivTopUp: ImageView = findViewById(R.id.iv_top_up)
        ivTopUp.visibility = View.GONE
        val tvTitleBalnce: TextView = findViewById(R.id.tv_title_balance)
        tvTitleBalnce.visibility = View.GONE
        val tvBalance: TextView = findViewById(R.id.tv_balance)
        tvBalance.visibility = View.GONE

        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
    }

    /**
     * Checks run in order: connectivity, then empty, then length. The first failure shows one
     * message and sends nothing. Only a minimum length is enforced, so "98765" (5 characters) is
     * rejected while an 11-digit entry passes.
     */
    private fun sendOTP() {
        val isConnected: Boolean = ConnectionDetector.isConnected(this)
        // Trimmed, so surrounding spaces do not count toward the 10-character minimum.
        val mobile: String = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            if (TextUtils.isEmpty(mobile)) {
                showValidationMessage(AppConstant.EMPTY_MOBILE_ERROR)
            } else if (mobile.length < 10) {
                showValidationMessage(AppConstant.INVALID_MOBILE_ERROR)
            } else {
                showProgress()

                val jsonObj = JSONObject()
                try {
                    jsonObj.put("MethodName", "outletregistrationotp")
                    jsonObj.put("UserID", userId)
                    jsonObj.put("Password", password)
                    jsonObj.put("Mobile", mobile)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val jsonString: String = jsonObj.toString()
                // Tagged with OTP_REQUEST_CODE so the reply reaches the OTP branch of
                // onResponseHandler.
                execute(jsonString, OTP_REQUEST_CODE)
            }
        }
    }

    /**
     * Every field is read before the connectivity check. The when stops at the first empty field
     * in the listed order and reports only that one. For example, with the OTP filled but email
     * blank, only the email message appears even if later fields are blank too.
     */
    private fun registerNow() {
        val isConnected: Boolean = ConnectionDetector.isConnected(this)
        val otp: String = findViewById<TextInputEditText>(R.id.et_otp).text.toString().trim()
        val email: String = findViewById<TextInputEditText>(R.id.et_email).text.toString().trim()
        val company: String = findViewById<TextInputEditText>(R.id.et_company).text.toString().trim()
        val name: String = findViewById<TextInputEditText>(R.id.et_name).text.toString().trim()
        val panNumber: String = findViewById<TextInputEditText>(R.id.et_pan_number).text.toString().trim()
        val pincode: String = findViewById<TextInputEditText>(R.id.et_pincode).text.toString().trim()
        val address: String = findViewById<TextInputEditText>(R.id.et_address).text.toString().trim()
        // The mobile number is read again from the field at submit time rather than taken from the
        // OTP request, and it is not length-checked here.
        val mobile: String = findViewById<TextInputEditText>(R.id.et_mobile).text.toString().trim()

        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {

            when {
                TextUtils.isEmpty(otp) -> showValidationMessage(AppConstant.EMPTY_OTP_ERROR)
                TextUtils.isEmpty(email) -> showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)
                TextUtils.isEmpty(company) -> showValidationMessage(AppConstant.EMPTY_COMPANY_ERROR_MESSAGE)
                TextUtils.isEmpty(name) -> showValidationMessage(AppConstant.EMPTY_OUTLET_NAME_ERROR_MESSAGE)
                TextUtils.isEmpty(panNumber) -> showValidationMessage(AppConstant.EMPTY_PAN_ERROR_MESSAGE)
                TextUtils.isEmpty(pincode) -> showValidationMessage(AppConstant.EMPTY_PINCODE_ERROR_MESSAGE)
                TextUtils.isEmpty(address) -> showValidationMessage(AppConstant.EMPTY_ADDRESS_ERROR_MESSAGE)
                else -> {
                    // Progress starts only after every field has passed its check.
                    showProgress()
                    val jsonObj = JSONObject()
                    try {
                        jsonObj.put("MethodName", "outletregistration")
                        jsonObj.put("UserID", userId)
                        jsonObj.put("Password", password)
                        jsonObj.put("Otp", otp)
                        jsonObj.put("Email", email)
                        jsonObj.put("Company", company)
                        jsonObj.put("Name", name)
                        jsonObj.put("PanNumber", panNumber)
                        jsonObj.put("PinCode", pincode)
                        jsonObj.put("Address", address)
                        jsonObj.put("Mobile", mobile)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val jsonString: String = jsonObj.toString()
                    execute(jsonString, REGISTER_REQUEST_CODE)
                }
            }
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        // Both replies are parsed as a JSON object whose string Status is "0" on success. Any
        // other value counts as failure, and the message is read from the key "Error Description",
        // which contains a space. getString throws JSONException if either key is missing.
        if (requestCode == REGISTER_REQUEST_CODE) {
            val jsonObj = JSONObject(response)
            val responseCode: String = jsonObj.getString("Status")

            // On success, shows the server's description (empty if absent) and closes the screen.
            if (responseCode == "0") {
                val description: String = jsonObj.optString("Description")
                showToast(description)
                finish()
            } else {
                val errorResponse: String = jsonObj.getString("Error Description")
                showToast(errorResponse)
            }
        } else if (requestCode == OTP_REQUEST_CODE) {
            val jsonObj = JSONObject(response)
            val responseCode: String = jsonObj.getString("Status")

            if (responseCode == "0") {
                val description: String = jsonObj.optString("Description")
                showToast(description)
                // Reveals the registration fields and relabels the button, which switches the
                // click handler in setListener to registerNow.
                findViewById<LinearLayout>(R.id.ll_register).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_register).text = "Register"

            } else {
                val errorResponse: String = jsonObj.getString("Error Description")
                showToast(errorResponse)
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
