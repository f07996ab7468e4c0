/*
 * Lets the user move funds to a retailer's mobile number and handles the server's JSON replies.
 * newInstance packs a transaction id and a mobile number into the arguments, and onCreate reads
 * them back into transID and retailerMobile. Tapping submit runs transferTopup. It checks the form
 * fields in a fixed order and the connection, then builds a JSON request and passes it to execute
 * with TOPUP_TRANSFER_REQUEST_CODE. onResponseHandler branches on the request code. A transfer
 * reply with Status "0" refreshes the host activity's balance and retailer list and dismisses the
 * dialog, and a balance reply fills the balance text.
 */
package com.ralvavia.dialog

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.activity.BaseActivity
import com.ralvavia.activity.TopupTransferActivity
import com.ralvavia.util.ConnectionDetector
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Argument keys shared by newInstance and onCreate. If the two sides disagree, the lateinit fields
 * below stay unset.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

class FundTransferDialog : BaseDialogView(), View.OnClickListener {
    lateinit var context: TopupTransferActivity
    /**
     * Filled from ARG_PARAM2 and sent as ToMobileNumber. If the fragment has no arguments, reading
     * it in transferTopup throws UninitializedPropertyAccessException.
     */
    lateinit var retailerMobile: String
    /**
     * Filled from ARG_PARAM1 and sent as MemberId in the transfer request.
     */
    lateinit var transID: String
    /**
     * onResponseHandler uses these codes to tell which request a reply belongs to.
     */
    private val TOPUP_TRANSFER_REQUEST_CODE = 1028
    val GET_BALANCE_REQUEST_CODE = 1029
    private val TAG = "FundTransferDialog"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            transID = it.getString(ARG_PARAM1)
            retailerMobile = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fund_transfer, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Assigned here, after the activity exists, rather than at declaration, because it is
        // lateinit.
        context = TopupTransferActivity()
        // The submit view is the only view wired to this listener, so onClick only ever sees that
        // view.
        view!!.findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == TOPUP_TRANSFER_REQUEST_CODE) {
            // The reply must be JSON array text. Otherwise the JSONArray constructor throws
            // JSONException, which this method does not catch. Each element in the array is
            // handled in turn.
            val responses = JSONArray(response)
            var i = 0
            val len = responses.length()
            while (i < len) {
                val jsonObject = responses.getJSONObject(i)
                // Success is the string "0". Any other value shows the element's "Error
                // Description" instead, and getString throws if that key is absent.
                if (jsonObject.getString("Status") == "0") {
                    showToast(jsonObject.getString("Description"))
                    (activity as BaseActivity).refreshBalance()
                    (activity as TopupTransferActivity).getRetailers()
                    dismissDialog(TAG)
                } else {
                    showToast(jsonObject.getString("Error Description"))
                }
                i++
            }
        } else if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val responses = JSONArray(response)
            var i = 0
            val len = responses.length()
            while (i < len) {
                val jsonObject = responses.getJSONObject(i)
                if (jsonObject.getString("Status") == "0") {
                    // optString yields an empty string when Balance is missing, so the view then
                    // shows only the currency prefix. For example, "250.00" is displayed as the Rs
                    // string followed by 250.00.
                    val availableBalance = jsonObject.optString("Balance")
                    val tvBalance = view!!.findViewById<TextView>(R.id.tv_balance)
                    tvBalance.text = resources.getString(R.string.Rs) + availableBalance
                } else {
                    showToast(jsonObject.getString("Error Description"))
                }
                i++
            }
        }
    }

    companion object {

        fun newInstance(txnId: String, mobile: String): FundTransferDialog {
            val fragment = FundTransferDialog()
            val args = Bundle()
            args.putString(ARG_PARAM1, txnId)
            args.putString(ARG_PARAM2, mobile)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onClick(v: View?) {
        if (v == view!!.findViewById<TextView>(R.id.tv_submit))
            transferTopup()
    }

    private fun transferTopup() {
        // Null when the fragment has no activity.
        val isInternetPresent = activity?.let { ConnectionDetector.isConnected(it) }
        val userName = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val txtAmount = view!!.findViewById<TextInputEditText>(R.id.et_amount).getText().toString().trim()
        val txtTxnPass = view!!.findViewById<TextInputEditText>(R.id.et_txn_pass).getText().toString().trim()
        val remark = view!!.findViewById<TextInputEditText>(R.id.et_remark).getText().toString().trim()
        // A new UUID is generated on every tap and sent as GUID, so each submit carries a distinct
        // id.
        val uniqueId: String = UUID.randomUUID().toString()
        // The checks run in order: retailer, amount, transaction password, remark, then
        // connectivity. The first one that fails shows its message and stops the submit. Amount is
        // only checked for being non-empty after trimming, so "0" passes.
        if (TextUtils.isEmpty(retailerMobile)) {
            showValidationMessage(AppConstant.EMPTY_RETAILER_MESSAGE)
        } else if (TextUtils.isEmpty(txtAmount)) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (TextUtils.isEmpty(txtTxnPass)) {
            showValidationMessage(AppConstant.EMPTY_TXN_PASS_MESSAGE)
        } else if (TextUtils.isEmpty(remark)) {
            showValidationMessage(AppConstant.REMARK_MODE_ERROR)
        } else if (isInternetPresent!!) {
            showProgress()
            // If any put throws, the exception is printed and the partly filled object is still
            // sent by execute below.
            var obj = JSONObject()
            try {

                obj.put("MethodName", "transferfunddownline")
                obj.put("UserID", userName)
                obj.put("Password", password)
                obj.put("ToMobileNumber", retailerMobile)
                obj.put("Amount", txtAmount)
                obj.put("Narration", remark)
                obj.put("GUID", uniqueId)
                obj.put("TransactionPassword", txtTxnPass)
                obj.put("MemberId", transID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            execute(obj.toString(), TOPUP_TRANSFER_REQUEST_CODE)
        } else {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }
    }

    /**
     * Maps an AppConstant code to its string resource and shows it as a long toast. A code not
     * listed here shows nothing.
     */
    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity!!, getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.EMPTY_RETAILER_MESSAGE) {
            Toast.makeText(activity!!, getString(R.string.empty_retailer_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.AMOUNT_ZERO_ERROR) {
            Toast.makeText(activity!!, getString(R.string.amount_zero_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.EMPTY_TXN_PASS_MESSAGE) {
            Toast.makeText(activity!!, getString(R.string.txn_pass_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.REMARK_MODE_ERROR) {
            Toast.makeText(activity!!, getString(R.string.remark_error_message), Toast.LENGTH_LONG).show()
        } else if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity!!, getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        }
    }

    fun showToast(text: String?) {
        Toast.makeText(activity!!, text, Toast.LENGTH_LONG).show()
    }
}
