/*
 * Lets the user raise a dispute for one transaction. newInstance puts the transaction ID and a
 * number into the arguments, onCreate copies them into transID and no, and onViewCreated fills a
 * reason spinner and shows the number in a prompt. On Send, the stored login and the chosen reason
 * go with the transaction ID through execute under code 1013. onResponseHandler then reads the
 * first object of the JSON array reply.
 */
package com.ralvavia.dialog

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject


/**
 * A simple [Fragment] subclass.
 * Use the [ComplaintDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class ComplaintDialog : BaseDialogView() {
    /**
     * Set only in onCreate from the arguments. An instance built without newInstance leaves both
     * fields unset, so reading them throws.
     */
    lateinit var transID: String
    lateinit var no: String
    private val TAG = "CompliantReversalDialog"

    /**
     * Passed to execute and checked in onResponseHandler, so replies under any other code are
     * ignored.
     */
    val COMPLAINT_REVERSAL_REQUEST_CODE = 1013

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            transID = it.getString(ARG_PARAM1)
            no = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialoge_complaint_reversal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvNo = view.findViewById<TextView>(R.id.tv_no)


        // The reason text itself, not its index, is sent as Comment, so editing these strings
        // changes what the server receives.
        val spinnerItems =
                ArrayList<String>()
        spinnerItems.add("Customer not Got Balance")
        spinnerItems.add("Wrong Operator Recharge")
        spinnerItems.add("Wrong Sub ID Recharge")
        spinnerItems.add("Wrong Number Recharge")
        spinnerItems.add("Wrong Amount Recharge")
        spinnerItems.add("Late Recharge Success")
        spinnerItems.add("Wrong Benefit Recharge")
        spinnerItems.add("Double Recharge Success")
        val reasonSpinnerAdapter = ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_dropdown_item, spinnerItems
        )
        reasonSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.findViewById<Spinner>(R.id.reason_spinner)
                .adapter = reasonSpinnerAdapter

        // The number is appended straight after the string resource, with no separator added.
        tvNo.text = getString(R.string.do_you_want_to_register_a_complaint_for) + no


        val tvSend = view.findViewById<TextView>(R.id.tv_send)
        tvSend.setOnClickListener {
            // Connectivity and the stored login are read on each tap, so current values are used.
            val isInternetPresent = ConnectionDetector.isConnected(activity!!)
            val userName = getFromPrefs(AppConstant.MOBILE)
            val password = getFromPrefs(AppConstant.PASSWORD)
            val spinner=view.findViewById<Spinner>(R.id.reason_spinner)
            // selectedItem is the chosen String from spinnerItems, and the spinner starts on the
            // first item.
            val reason=spinner.selectedItem


            // Returns before showProgress, so no spinner is opened while offline.
            if (!isInternetPresent) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)
                return@setOnClickListener
            }
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "RaiseDispute")
                jsonObject.put("UserID", userName)
                jsonObject.put("Password", password)
                jsonObject.put("TransactionID", transID)
                jsonObject.put("Comment", reason)


            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(jsonObject.toString(), COMPLAINT_REVERSAL_REQUEST_CODE)

        }


        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        // dismissDialog ignores its tag and simply calls dismiss.
        ivClose.setOnClickListener { dismissDialog(TAG) }
    }


    /**
     * Shows under TAG, so the base show replaces an earlier copy of this dialog.
     */
    internal fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
    }

    fun showToast(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Only these three codes produce a toast; any other code does nothing. This dialog passes only
     * INTERNET_FAILURE.
     */
    fun showValidationMessage(errorCode: Int) {
        if (errorCode == AppConstant.EMPTY_EMAIL_ERROR) {
            Toast.makeText(activity, getString(R.string.empty_email_error_message), Toast.LENGTH_LONG)
                    .show()
        } else if (errorCode == AppConstant.INVALID_EMAIL_ERROR) {
            Toast.makeText(activity, getString(R.string.invalid_email_error_message), Toast.LENGTH_LONG)
                    .show()
        } else if (errorCode == AppConstant.INTERNET_FAILURE) {
            Toast.makeText(activity, getString(R.string.internet_failure), Toast.LENGTH_LONG).show()
        }

    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == COMPLAINT_REVERSAL_REQUEST_CODE) {
            // The reply must be a JSON array holding at least one object, or JSONException is
            // thrown into the subscription. Example: [{"Status":"0","Description":"Registered"}]
            // toasts "Registered" and closes the dialog.
            val jsonArray = JSONArray(response)
            val regResponse = jsonArray.getJSONObject(0)
            // A reply with no Status key takes the else branch, and the dialog stays open.
            if (regResponse.optString("Status") == "0") {
                showToast(regResponse.optString("Description"))
                dismissDialog(TAG)
            } else {
                showToast(regResponse.optString("Error Description"))
            }
        }

    }

    override fun onErrorHandler(err: Throwable) {
        // Only logs, because the base class has already shown the user a toast.
        Log.e("Error", err.message)
    }

    companion object {

        /**
         * Stores both values under ARG_PARAM1 and ARG_PARAM2, the keys onCreate reads back.
         * Arguments are kept when the fragment is recreated.
         */
        fun newInstance(txnId: String, no: String) : ComplaintDialog{
            val fragment = ComplaintDialog()
            val args = Bundle()
            args.putString(ARG_PARAM1, txnId)
            args.putString(ARG_PARAM2, no)
            fragment.arguments=args
            return fragment
        }
    }
}
