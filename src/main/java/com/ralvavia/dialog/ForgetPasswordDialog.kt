/*
 * Asks for a mobile number and requests a forgotten password for it. On Send, the trimmed number
 * is checked for being empty, then for length, then for connectivity, and each failure shows a
 * toast. Only a number that passes all three leads to showProgress and execute with code 1002.
 * onResponseHandler reads the first object of the JSON array reply and toasts Message on success
 * or Error Description otherwise.
 */
package com.ralvavia.dialog

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
 * Use the [ForgetPasswordDialog.newInstance] factory method to
 * create an instance of this fragment.
 */
class ForgetPasswordDialog : BaseDialogView() {
    /**
     * Used by show to find and replace an earlier instance in the fragment manager.
     */
    private val TAG = "ViewReceiptDialog"
    /**
     * Checked in onResponseHandler, so only replies to this request are handled.
     */
    val FORGET_PASSWORD_REQUEST_CODE=1002

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialogue_forget_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val tvSend = view.findViewById<TextView>(R.id.tv_send)
        tvSend.setOnClickListener {
            val isInternetPresent = ConnectionDetector.isConnected(activity!!)
            val etMobile = view.findViewById<TextInputEditText>(R.id.et_mobile)
            // Trimmed before the checks, so "  98765 " counts as 5 characters and is rejected as
            // too short.
            val number = etMobile.text.toString().trim().toString()

            // The email error codes are reused for the number. Only the length is checked, so any
            // 10 characters pass.
            if (number.isEmpty()) {
                showValidationMessage(AppConstant.EMPTY_EMAIL_ERROR)

            } else if (number.length < 10) {
                showValidationMessage(AppConstant.INVALID_EMAIL_ERROR)

            }else if (!isInternetPresent) {
                showValidationMessage(AppConstant.INTERNET_FAILURE)

            } else {
                showProgress()
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("MethodName", "GetForgotPassword")
                    jsonObject.put("UserID", number)

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The number is sent as UserID, the only field besides MethodName.
                execute(jsonObject.toString(), FORGET_PASSWORD_REQUEST_CODE)
            }
        }

    }


    internal fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
    }

    fun showToast(message: String?) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Maps each of the three codes to its string resource; any other code shows nothing.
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
        if (requestCode == FORGET_PASSWORD_REQUEST_CODE) {
            // Example: [{"Status":"1","Error Description":"Not found"}] toasts "Not found" and
            // leaves the dialog open for another try.
            val jsonArray = JSONArray(response)
            val regResponse = jsonArray.getJSONObject(0)
            // On Status "0" the Message text is toasted and the dialog closes.
            if (regResponse.optString("Status") == "0") {
                showToast(regResponse.optString("Message"))
                dismissDialog(TAG)
            } else {
                showToast(regResponse.optString("Error Description"))
            }
        }

    }

    override fun onErrorHandler(err: Throwable) {
        // Only logs, because the base class has already hidden the progress dialog and shown a
        // toast.
        Log.e("Volley Error", err.message)
    }

    companion object {

        /**
         * The return type is nullable, yet this always returns a new instance.
         */
        fun newInstance(): ForgetPasswordDialog? {
            return ForgetPasswordDialog()
        }
    }
}
