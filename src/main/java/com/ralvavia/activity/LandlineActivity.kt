/*
 * Collects a landline bill payment from a form and sends it as one JSON request: operator details
 * come from the launching intent, a circle from a spinner, and the landline number is typed or
 * picked from contacts, with account, amount and optional customer fields. onCreate reads the
 * intent extras before initialize and setListener build the views that use them. Tapping the end
 * icon of the number field starts the contact picker, and the result flows through
 * onActivityResult, an optional READ_CONTACTS prompt and getContact. The pay button validates
 * fields in a fixed order and passes the request to execute with LANDLINE_RECHARGE_REQUEST_CODE,
 * and onResponseHandler tells that reply apart from the balance reply by request code.
 */
package com.ralvavia.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.support.design.widget.TextInputEditText
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.dialog.RechargeStatusDialog
import com.ralvavia.pojo.CirclePojo
import com.ralvavia.util.ConnectionDetector
import com.ralvavia.util.network.ApiEndPoint
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *  Activity for Landline Bill Payment
 */
class LandlineActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Filled from the launching intent in onCreate. operatorId is sent as the Operator field, and
     * operatorName and operatorImage are shown on screen; the name is also passed to the status
     * dialog.
     */
    private var operatorId: String = ""
    private var serviceTypeCode: String = ""
    private var operatorName: String = ""
    private var operatorImage: String = ""

    /**
     * Keeps the picked contact URI between onActivityResult and onRequestPermissionsResult, so the
     * pick is still available after the permission prompt.
     */
    private var contactData: Uri? = null

    /**
     * Request code for the contact picker; onActivityResult matches it.
     */
    val PICK_CONTACT = 1
    /**
     * Has the same value 1 as PICK_CONTACT but arrives through onRequestPermissionsResult, a
     * separate callback, so the two are never confused.
     */
    private val PERMISSIONS_REQUEST_READ_CONTACT = 1
    /**
     * Passed to execute with the recharge request and matched in onResponseHandler to pick the
     * recharge branch.
     */
    private val LANDLINE_RECHARGE_REQUEST_CODE = 1007

    private val TAG = LandlineActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landline)

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        // getStringExtra results are assigned to non-null String fields, so the launching intent
        // must carry all four extras.
        operatorId = intent.getStringExtra("OPERATOR_ID")
        serviceTypeCode = intent.getStringExtra("SERVICE_TYPE_CODE")
        operatorName = intent.getStringExtra("OPERATOR_NAME")
        operatorImage = intent.getStringExtra("OPERATOR_IMAGE")
        // initialize reads operatorImage and operatorName, so the extras must be assigned before
        // it runs.
        initialize()
        setListener()
    }

    /**
     *  Initializing all the components
     */
    private fun initialize() {
        setHeader("Landline Bill Payment")
        findViewById<ImageView>(R.id.iv_operator_logo).loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN + operatorImage)
        findViewById<TextView>(R.id.tv_operator_name).text = operatorName
        // Spinner items come from AppConstant.circleList. The pay handler treats position 0 as no
        // circle chosen, so the first entry of that list acts as a placeholder.
        val circleAdapter = ArrayAdapter<CirclePojo>(this, android.R.layout.simple_spinner_dropdown_item, AppConstant.circleList)
        circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.circle_spinner).adapter = circleAdapter

        findViewById<TextInputEditText>(R.id.et_landline_number).setOnTouchListener(object : View.OnTouchListener {
            // Treats a touch release on the end compound drawable as a request to pick a contact.
            // rawX is compared with the view's right edge minus the drawable width: with a right
            // edge of 700 and a 60-pixel icon, a release at rawX 640 or more opens the picker.
            // compoundDrawables[2] is the end drawable, so the layout must set one.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    if (event.rawX >= (findViewById<TextInputEditText>(R.id.et_landline_number).right - (findViewById<TextInputEditText>(R.id.et_landline_number).compoundDrawables[2].bounds.width()))) {
                        val i = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        startActivityForResult(i, PICK_CONTACT)
                        // Returning true consumes the touch on the icon; all other touches return
                        // false and are handled normally by the field.
                        return true
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            }
        })

        findViewById<LinearLayout>(R.id.more_option).setOnClickListener(object : View.OnClickListener {
            // Toggles the extra-info section and keeps the arrow icon in step with it. A hidden
            // section is shown with an up arrow, and a visible one is hidden with a down arrow.
            override fun onClick(p0: View?) {
                if (findViewById<LinearLayout>(R.id.info_layout).visibility == View.GONE) {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_up_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView>(R.id.arrow_layout).setImageResource(R.drawable.ic_down_arrow)
                    findViewById<LinearLayout>(R.id.info_layout).setVisibility(View.GONE)
                }
            }
        })
    }

    /**
     *  Setting listener for the required components
     */
    private fun setListener() {
        findViewById<Spinner>(R.id.circle_spinner).onItemSelectedListener = this
        findViewById<AppCompatButton>(R.id.btn_recharge).setOnClickListener(object : View.OnClickListener {
            // Reads every field and the stored credentials up front, then runs the checks. The
            // request is built and sent only when all checks pass and a connection exists.
            override fun onClick(p0: View?) {
                val networkAvailable = ConnectionDetector.isConnected(this@LandlineActivity)
                val username = getFromPrefs(AppConstant.MOBILE)
                val password = getFromPrefs(AppConstant.PASSWORD)
                val customerName = findViewById<TextInputEditText>(R.id.et_cus_name).text.toString().trim()
                val customerMobile = findViewById<TextInputEditText>(R.id.et_cus_mobile).text.toString().trim()
                // A new random GUID is made on every tap, so each attempt carries its own
                // identifier.
                val guid = UUID.randomUUID().toString()
                var imei: String = getFromPrefs(AppConstant.IMEIid)
                var ipAddress: String = getFromPrefs(AppConstant.IPADDRESS)
                val landlineNumber: String = findViewById<TextInputEditText>(R.id.et_landline_number).text.toString().trim()
                val amount: String = findViewById<TextInputEditText>(R.id.et_bill_amount).text.toString().trim()
                val circleSpinnerPos: Int = findViewById<Spinner>(R.id.circle_spinner).selectedItemPosition
                var circleId: String = ""
                // Position 0 is the placeholder, so only a real selection is looked up as a
                // CirclePojo.
                if (circleSpinnerPos != 0) {
                    val pojo = AppConstant.circleList[circleSpinnerPos]
                    circleId = pojo.circleID.toString()
                }
                val account: String = findViewById<TextInputEditText>(R.id.et_customer_acc_number).text.toString().trim()

                // Checks run in this order: circle, number empty, number longer than 20
                // characters, account, amount empty, amount exactly "0". Only the first failing
                // check shows a message. Amount is compared as text, so "00" or "0.0" pass this
                // check.
                if (circleSpinnerPos == 0) {
                    showValidationMessage(AppConstant.CIRCLE_ERROR)
                } else if (landlineNumber.isNullOrEmpty()) {
                    showValidationMessage(AppConstant.INVALID_LANDLINE_ERROR)
                } else if (landlineNumber.length > 20) {
                    showValidationMessage(AppConstant.INVALID_LANDLINE_ERROR)
                } else if (account.isNullOrEmpty()) {
                    showValidationMessage(AppConstant.INVALID_ACCOUNT_ERROR)
                } else if (amount.isNullOrEmpty()) {
                    showValidationMessage(AppConstant.EMPTY_AMOUNT_ERROR)
                } else if (amount.equals("0")) {
                    showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
                } else {
                    // Network is checked only after the form is valid, so an invalid form shows
                    // its own message even when offline.
                    if (!networkAvailable) {
                        showValidationMessage(AppConstant.INTERNET_FAILURE)
                    } else {
                        // The progress indicator is shown before the request is built and sent.
                        showProgress()

                        val requestObj = JSONObject()
                        // Every value added here is a String. If a put did throw, the trace would
                        // be printed and the request sent with only the fields added before it.
                        try {
                            requestObj.put("MethodName", "RechargeRequest")
                            requestObj.put("UserID", username)
                            requestObj.put("Password", password)
                            requestObj.put("Number", landlineNumber)
                            requestObj.put("Amount", amount)
                            requestObj.put("Operator", operatorId)
                            requestObj.put("Circle", circleId)
                            requestObj.put("CANumber", "")
                            requestObj.put("Cycle", "")
                            requestObj.put("DueDate", "")
                            requestObj.put("Account", account)
                            requestObj.put("IPAddress", ipAddress)
                            requestObj.put("IMEINumber", imei)
                            requestObj.put("CustomerName", customerName)
                            requestObj.put("CustomerMobile", customerMobile)
                            requestObj.put("CoupanCodeStr", "")
                            requestObj.put("CoupanAmount", "0")
                            requestObj.put("PromoCode", "")
                            requestObj.put("GUID", guid)
                        } catch (ex: JSONException) {
                            ex.printStackTrace()
                        }
                        // The JSON goes out as a string with the recharge request code, which
                        // onResponseHandler uses to route the reply.
                        execute(requestObj.toString(), LANDLINE_RECHARGE_REQUEST_CODE)
                    }
                }
            }
        })
    }

    /**
     * Interface definition for a callback to be invoked when an item in this AdapterView has
     * been selected.
     * Callback method to be invoked when an item in this view has been selected. This callback is
     * invoked only when the newly selected position is different from the previously selected position
     * or if there was no selected item.
     *
     * @param p0:The AdapterView where the selection happened
     * @param p1:The view within the AdapterView that was clicked
     * @param position: The position of the view in the adapter
     * @param id:The row id of the item that is selected
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
        // Position 0 is the placeholder. For other positions the circle spinner case does nothing,
        // because the pay handler reads the spinner's selection itself.
        if (position != 0) {
            when (p0!!.getId()) {
                R.id.circle_spinner -> {
                }
            }
        }
    }

    /**
     * Callback method to be invoked when the selection disappears from this
     * view. The selection can disappear for instance when touch is activated
     * or when the adapter becomes empty.
     *
     * @param p0 The AdapterView that now contains no selected item.
     */
    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    /**
     * Callback for the result from requesting permissions. This method is invoked for every call on ActivityCompat#requestPermissions(android.app.Activity, String[], int).
     * <strong>Note:</strong> It is possible that the permissions request interaction with the
     * user is interrupted. In this case you will receive empty permissions and results arrays which
     * should be treated as a cancellation.
     *
     * @param requestCode  The request code passed in ActivityCompat.requestPermissions
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the contact permission request is handled. On grant, the URI saved by
        // onActivityResult is read; on denial, or an interrupted prompt with no results, the
        // number field is left as it was.
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACT) {
            if (grantResults.isNotEmpty() && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                getContact(contactData)
            }
        }
    }

    /**
     * Receive the result from a previous call to startActivityForResult(android.content.Intent, int).
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras")
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled pick, whose result is not RESULT_OK, is ignored.
            PICK_CONTACT -> if (resultCode == Activity.RESULT_OK) {
                // Stored in the field so onRequestPermissionsResult can read it later if
                // permission must be asked for first.
                contactData = data?.data
                val hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACT);
                } else {
                    getContact(contactData)
                }
            }
        }
    }

    /**
     * To get the selected contacted form the contact list
     */
    private fun getContact(data: Uri?) {
        // Reads the picked contact's id and has-phone flag, then queries the phone table for that
        // id and fills the number field with the first row's number. Cleaning removes "+91",
        // dashes and spaces, so "+91 12-345 67890" becomes "1234567890". A contact without a
        // number leaves the field unchanged.
        val c = contentResolver.query(data, null, null, null, null)
        if (c.moveToFirst()) {
            val id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
            val hasNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))
            // HAS_PHONE_NUMBER holds "1" when the contact has at least one number.
            if (hasNumber.equals("1", ignoreCase = true)) {
                val phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", arrayOf(id), null)
                if (phones.moveToFirst()) {
                    // "data1" is the phone-row column that holds the number, the same column as
                    // Phone.NUMBER.
                    val contactNumber = phones.getString(phones.getColumnIndex("data1"))
                    val number = contactNumber.replace("+91", "").replace("-", "").replace(" ", "")
                    findViewById<TextInputEditText>(R.id.et_landline_number).setText(number.trim { it <= ' ' })
                }
                phones.close()
            }
        }
        c.close()
    }

    /**
     * Callback method to be invoked when the activity is resumed
     *
     */
    override fun onResume() {
        // The balance is refreshed every time the screen returns to the foreground, including on
        // return from the contact picker.
        refreshBalance()
        super.onResume()
    }

    /**
     *  Callback method to be invoked when service request completes successfully
     *
     * @param response: Response got from that service
     * @param requestCode Request Code of the respective service
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        // Both replies are JSON arrays, and each element is handled on its own, so an array with
        // several entries produces several updates, toasts or dialogs in turn. Status "0" means
        // success; any other status shows that element's "Error Description" as a toast.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val balanceResponse = JSONArray(response)
            var balanceJson: JSONObject
            for (i in 0..balanceResponse.length() - 1) {
                balanceJson = (balanceResponse.getJSONObject(i))
                val balanceStatus: String? = balanceJson.getString("Status")
                if (balanceStatus.equals("0")) {
                    // optString gives an empty string when Balance is missing, and the label then
                    // shows only the currency sign.
                    val balance = balanceJson.optString("Balance")
                    findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                } else {
                    val error = balanceJson.getString("Error Description")
                    showToast(error)
                }
            }
        } else if (requestCode == LANDLINE_RECHARGE_REQUEST_CODE) {
            val rechargeResponse = JSONArray(response)
            var rechargeJson: JSONObject
            for (i in 0..rechargeResponse.length() - 1) {
                rechargeJson = (rechargeResponse.getJSONObject(i))
                // On success, Number, Amount, RechargeStatus and TransactionID must all be
                // present, because getString throws JSONException for a missing key.
                val balanceStatus: String? = rechargeJson.getString("Status")
                if (balanceStatus.equals("0")) {
                    val rechargeNumber = rechargeJson.getString("Number")
                    val rechargeAmount = rechargeJson.getString("Amount")
                    val rechargeStatus = rechargeJson.getString("RechargeStatus")
                    val transactionId = rechargeJson.getString("TransactionID")

                    // The dialog uses the operator name from the intent together with the number
                    // and amount returned by the server, not the values typed in the form.
                    val dialog = RechargeStatusDialog.newInstance(transactionId, operatorName, rechargeNumber, rechargeAmount, rechargeStatus)
                    dialog.show(supportFragmentManager)
                } else {
                    val error = rechargeJson.getString("Error Description")
                    showToast(error)
                }
            }
        }

    }

    override fun onErrorHandler(err: Throwable) {

    }

}
