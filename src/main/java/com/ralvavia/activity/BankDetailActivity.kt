/*
 * Shows a read-only list of parent bank accounts fetched from the server. initialize hides the
 * balance header widgets, binds a RecyclerView to an adapter over bankList and then starts
 * getBankDetails. That method sends a JSON request through execute, and onResponseHandler parses
 * the returned array into ParentBankDetailPojo rows, appends them to the shared bankList and
 * refreshes the adapter.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.BankDetailAdapter
import com.ralvavia.pojo.ParentBankDetailPojo
import com.ralvavia.util.ConnectionDetector

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BankDetailActivity : BaseActivity() {

    /**
     * The adapter holds this same list, so rows appended in onResponseHandler appear once the
     * adapter is notified. Rows are only ever added here, never cleared.
     */
    private val bankList: ArrayList<ParentBankDetailPojo> = ArrayList()
    /**
     * Tag passed to execute with the bank-detail request; onResponseHandler does not check it
     * because this screen sends no other request.
     */
    private var BANK_DETAIL_REQUEST_CODE = 1020
    lateinit var adapter: BankDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_detail)

        val progressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(progressBar)
        initialize()
    }

    private fun initialize() {
        val tvBalanceTitle: TextView = findViewById(R.id.tv_title_balance)
        tvBalanceTitle.visibility = View.GONE
        val tvBalance: TextView = findViewById(R.id.tv_balance)
        tvBalance.visibility = View.GONE
        val ivTopup: ImageView = findViewById(R.id.iv_top_up)
        ivTopup.visibility = View.GONE
        val ivRefreshBalance: ImageView = findViewById(R.id.iv_refresh_balance)
        ivRefreshBalance.visibility = View.GONE

        setHeader("Bank Details")

        // The adapter must exist and be attached before getBankDetails runs, because
        // onResponseHandler calls notifyDataSetChanged on this lateinit field.
        adapter = BankDetailAdapter(bankList)

        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_bank_detail).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_bank_detail).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rv_bank_detail).adapter = adapter

        getBankDetails()
    }

    private fun getBankDetails() {

        // The mobile number saved under AppConstant.MOBILE is sent as the UserID.
        val userId: String = getFromPrefs(AppConstant.MOBILE)
        val password: String = getFromPrefs(AppConstant.PASSWORD)

        // When offline, no request is sent and the empty-state text is shown, so the list stays
        // empty.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        } else {
            showProgress()

            val jsonObj = JSONObject()
            try {
                jsonObj.put("MethodName", "getparentbankdetails")
                jsonObj.put("UserID", userId)
                jsonObj.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonString = jsonObj.toString()
            execute(jsonString, BANK_DETAIL_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // Expects a top-level JSON array. A malformed or non-array response makes the constructor
        // throw JSONException, and an empty array adds no rows.
        val jsonArray = JSONArray(response)
        val dataLength = jsonArray.length()

        for (i in 0 until dataLength) {
            val jsonObj = jsonArray.getJSONObject(i)
            // optString yields an empty string for a missing key, so an object with absent fields
            // still becomes a row with blank values.
            val name: String = jsonObj.optString("Name")
            val emailId: String = jsonObj.optString("Email")
            val bankName: String = jsonObj.optString("BankName")
            val bankBranch: String = jsonObj.optString("BankBranch")
            val accountType: String = jsonObj.optString("AccountType")
            val accountNumber: String = jsonObj.optString("AccountNumber")
            val ifscCode: String = jsonObj.optString("IFSCCode")
            val bankDescrption: String = jsonObj.optString("BankDescription")

            val bankPojo = ParentBankDetailPojo(name, emailId, bankName, bankBranch, accountType, accountNumber, ifscCode, bankDescrption)
            bankList.add(bankPojo)
        }
        // Refreshes once after the loop: for a reply of 3 objects, bankList grows by 3 and the
        // list redraws once.
        adapter.notifyDataSetChanged()
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
