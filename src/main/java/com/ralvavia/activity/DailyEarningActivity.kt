/*
 * Shows the earnings for a single day. onCreate converts the DATE intent extra from yyyy-MM-dd to
 * dd/MM/yyyy, then initialize sets the header and getDailyEarnings posts an earningofday request
 * with the stored credentials. The reply arrives in onResponseHandler, where each row of the data
 * array becomes an EarningPojo in earningList, and setAdapter then binds that list to the
 * RecyclerView. Balance replies go through the same handler and update the balance label, and
 * onResume asks for the balance each time the screen returns.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.EarningAdapter
import com.ralvavia.pojo.EarningPojo
import com.ralvavia.util.ConnectionDetector
import java.text.ParseException
import java.text.SimpleDateFormat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DailyEarningActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        when (v!!.id) {
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    /**
     * The earnings reply is a single JSON object holding Status and a data array, unlike the
     * balance reply, which is an array of status objects.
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
                        tv_balance.text = resources.getString(R.string.Rs) + balance
                    }
                    else -> {
                        val errorMessage = balanceObj.getString("Error Description")
                        showToast(errorMessage)
                    }
                }
            }
        } else if (requestCode == DAILY_EARNING_REQUEST_CODE) {
            val jsonGetDailyEarning: JSONObject = JSONObject(response)
            when (jsonGetDailyEarning.getString("Status")) {
                "0" -> {
                    val jsonArray: JSONArray = jsonGetDailyEarning.getJSONArray("data")

                    for (i in 0 until jsonArray.length()) {
                        val dailyEarnings: JSONObject = jsonArray.getJSONObject(i)
                        // optString turns a missing field into an empty string, so an incomplete
                        // row still produces a list entry.
                        val mobileNo: String = dailyEarnings.optString("MobileNo")
                        val rechargeAmount: String = dailyEarnings.optString("RechargeAmount")
                        val totalcom: String = dailyEarnings.optString("totalcom")
                        // The first constructor argument is passed blank for every row.
                        val earningPojo = EarningPojo("", mobileNo, rechargeAmount, totalcom)
                        // Rows are appended to earningList without clearing it first, so a second
                        // reply adds to the rows already held.
                        earningList.add(earningPojo)

                    }
                    // setAdapter runs once after the loop, so an empty data array still installs
                    // an adapter over whatever earningList holds.
                    setAdapter()
                }
                else -> {
                    val errorMessage = jsonGetDailyEarning.getString("Error Description")
                    showToast(errorMessage)
                }
            }
        }
    }

    /**
     * onResponseHandler fills this list, and setAdapter wraps it in an EarningAdapter.
     */
    private var earningList = ArrayList<EarningPojo>()

    /**
     * Each call builds a new adapter, layout manager and animator for the RecyclerView instead of
     * updating an existing adapter.
     */
    internal fun setAdapter() {
        val mAdapter = EarningAdapter(earningList)
        val mLayoutManager = LinearLayoutManager(this)
        val rv_daily_earnings = findViewById<RecyclerView>(R.id.rv_daily_earnings)
        rv_daily_earnings.layoutManager = mLayoutManager
        rv_daily_earnings.itemAnimator = DefaultItemAnimator()
        rv_daily_earnings.adapter = mAdapter
    }

    /**
     * This request code routes the earnings reply to its branch in onResponseHandler.
     */
    private var DAILY_EARNING_REQUEST_CODE = 1021

    /**
     * Without a connection, the error is shown, tv_no_data is made visible and no request is sent.
     * Otherwise the Date field carries targateDate, which onCreate must set first.
     */
    private fun getDailyEarnings() {
        val userID = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            val tv_no_data = findViewById<TextView>(R.id.tv_no_data)
            tv_no_data.visibility = View.VISIBLE
        } else {
            showProgress()
            val jsonObj = JSONObject()
            try {
                jsonObj.put("MethodName", "earningofday")
                jsonObj.put("UserID", userID)
                jsonObj.put("Password", password)
                jsonObj.put("Date", targateDate)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val jsonString = jsonObj.toString()
            execute(jsonString, DAILY_EARNING_REQUEST_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_earning)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        val date = intent.getStringExtra("DATE")
        val format = SimpleDateFormat("yyyy-MM-dd")
        val newFormat = SimpleDateFormat("dd/MM/yyyy")
        try {
            // The DATE text is parsed as yyyy-MM-dd and written again as dd/MM/yyyy with day,
            // month and year reordered. If parsing throws ParseException, initialize is skipped,
            // so no header is set and no request is made.
            val requireddate = format.parse(date)
            targateDate = newFormat.format(requireddate)
            println("New Format :   " + targateDate)
            initialize()
        } catch (e: ParseException) {
        }
    }

    /**
     * Holds the dd/MM/yyyy date and stays empty until onCreate parses the DATE extra.
     */
    private var targateDate = ""

    private fun initialize() {
        setHeader("Daily Earnings")
        getDailyEarnings()
    }
}
