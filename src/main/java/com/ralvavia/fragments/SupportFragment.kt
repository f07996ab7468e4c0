/*
 * Shows support contact details, an email line and a phone line, taken from preferences on the
 * host MainActivity or fetched from the server when no mail is cached. onViewCreated chooses
 * between the cached path and getCompanyDetails, which sends a JSON request through execute.
 * onResponseHandler then fills the views and caches the values, so later visits skip the request.
 * The mail field is shared by these paths and the email click handler, which opens a mail composer
 * addressed to it.
 */
package com.ralvavia.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.activity.MainActivity
import com.ralvavia.util.ConnectionDetector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SupportFragment : BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null

    private lateinit var mView: View
    private lateinit var ctx: MainActivity
    /**
     * Tags the company-details request so that onResponseHandler acts only on replies carrying
     * this code.
     */
    private var GET_COMPANY_REQUEST_CODE = 1016
    private  var mobile = ""
    private var mail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_support, container, false)
        val bar = mView.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(bar)


        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every later step uses ctx for preferences, messages and the connection check, so it is
        // assigned before any of them runs.
        ctx=  activity as MainActivity

        // An empty cached mail counts as having no cached details, so the server is asked.
        // Otherwise both lines are filled from preferences without a request.
        if(ctx.getFromPrefs(AppConstant.SUPPORT_MAIL)==""){
            getCompanyDetails()
        }
        else{
            mView.findViewById<TextView>(R.id.tv_email).visibility=View.VISIBLE
            mView.findViewById<TextView>(R.id.tv_mobile).visibility=View.VISIBLE
            mail = ctx.getFromPrefs(AppConstant.SUPPORT_MAIL)
            mView.findViewById<TextView>(R.id.tv_email).text = "Simply write to us on "+mail
            mView.findViewById<TextView>(R.id.tv_mobile).text = "Call us on " + ctx.getFromPrefs(AppConstant.SUPPORT_NUMBER)
        }
        // The listener reads mail when the line is tapped, not when it is set, so a value that
        // arrives later through onResponseHandler is still used.
        setListener()
    }




    private fun setListener(){
        mView.findViewById<TextView>(R.id.tv_email).setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mail))
            startActivity(intent)
        }

    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SupportFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }


    private fun getCompanyDetails() {
        val userId = ctx.getFromPrefs(AppConstant.MOBILE)
        val password = ctx.getFromPrefs(AppConstant.PASSWORD)
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            // When the device is offline and nothing is cached, both lines are hidden rather than
            // left showing their layout text.
            if(ctx.getFromPrefs(AppConstant.SUPPORT_MAIL)==""){
                mView.findViewById<TextView>(R.id.tv_email).visibility=View.GONE
                mView.findViewById<TextView>(R.id.tv_mobile).visibility=View.GONE
            }
        } else {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "GetCompanyDetails")
                obj.put("UserID", userId)
                obj.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val apiUrl = obj.toString()
            execute(apiUrl, GET_COMPANY_REQUEST_CODE)
        }
    }


    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_COMPANY_REQUEST_CODE) {
            try {
                // The reply is parsed as a JSON array of objects, each with a Status string, where
                // "0" is the success case. For example, [{"Status":"0","Email":"x","Mobile":"9"}]
                // shows "Simply write to us on x" and "Call us on 9" and saves both values.
                val jsonArray = JSONArray(response)
                val count = jsonArray.length()
                // Every element is processed. If several elements succeed, the last one's Email
                // and Mobile end up in both the views and the preferences.
                for (i in 0 until count) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val status = jsonObject.getString("Status")
                    if (status == "0") {
                        mView.findViewById<TextView>(R.id.tv_email).visibility=View.VISIBLE
                        mView.findViewById<TextView>(R.id.tv_mobile).visibility=View.VISIBLE
                        mail = jsonObject.optString("Email")
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_MAIL, mail)
                        mView.findViewById<TextView>(R.id.tv_email).text = ("Simply write to us on "+mail)
                        mobile = jsonObject.optString("Mobile")
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_NUMBER, mobile)
                        mView.findViewById<TextView>(R.id.tv_mobile).text = "Call us on $mobile"
                    } else {
                        // Any other Status shows the "Error Description" text as a toast, and
                        // optString gives an empty string when that key is absent.
                        val message = jsonObject.optString("Error Description")
                        ctx.showToast(message)
                    }
                }
            } catch (e: JSONException) {
                // A malformed reply or a missing Status stops the loop and is only printed. Views
                // filled by earlier elements keep their values.
                e.printStackTrace()
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }
}
