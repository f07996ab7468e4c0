/*
 * Shows one day's transaction history in a list, fetched from the server for a date the user can
 * step backward or forward. The "param3" argument picks the host: "TransactionHistoryActivity"
 * routes connectivity checks, messages and preference reads through ctx, and anything else goes
 * through mainActivity. Because those fields are lateinit, initialize must run in onViewCreated
 * before any fetch or adapter setup. Becoming visible while resumed resets date to today and sends
 * a JSON request to execute with GET_TRANSACTION_REQUEST_CODE. The reply arrives in
 * onResponseHandler, which refills transactionHistoryList and rebuilds the RecyclerView adapter.
 */
package com.ralvavia.fragments

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.activity.MainActivity
import com.ralvavia.activity.TransactionHistoryActivity
import com.ralvavia.adapter.TransactionHistoryAdapter
import com.ralvavia.pojo.TransactionHistoryPojo
import com.ralvavia.util.ConnectionDetector

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class TransactionHistoryFragment : BaseFragment() {

    private var param1: String? = null
    private var serviceTypeId: String? = null
    private var from: String? = ""
    private lateinit var ctx: TransactionHistoryActivity
    private lateinit var mainActivity: MainActivity
    private lateinit var userId: String
    private lateinit var password: String
    private lateinit var mView: View
    /**
     * Tags the history request so onResponseHandler can tell its reply apart from others reaching
     * the same handler.
     */
    private val GET_TRANSACTION_REQUEST_CODE = 1012
    /**
     * Backing list for the adapter; it is cleared at the start of every handled reply, so rows
     * from different days never mix.
     */
    private val transactionHistoryList = ArrayList<TransactionHistoryPojo>()
    /**
     * Selected day in MM/dd/yyyy form, set by the visibility, resume and arrow paths and sent as
     * the request's Date.
     */
    private var date = ""
    private var fragmentOnCreated = false
    private var fragmentResume = false
    private var fragmentVisible = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keys match newInstance: param2 carries the service type id sent with every request, and
        // param3 names the host activity.
        arguments?.let {
            param1 = it.getString("param1")
            serviceTypeId = it.getString("param2")
            from = it.getString("param3")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = R.layout.fragment_transaction_history
        mView = inflater.inflate(layoutId, container, false)
        val progressBar = mView.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        setListener()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visible and already resumed means onResume has passed, so today's fetch happens here.
        if (isVisibleToUser && isResumed) {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
            val df = SimpleDateFormat("MM/dd/yyyy")
            date = df.format(Calendar.getInstance().time)
            Log.d("TXN history date: ", date)
            getTransactionHistory()
        } else if (isVisibleToUser) {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false
            fragmentResume = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Only the page the user can see loads data; date is reset to today on each resume.
        if (userVisibleHint) {
            val df = SimpleDateFormat("MM/dd/yyyy")
            date = df.format(Calendar.getInstance().time)
            Log.d("TXN history date: ", date)
            getTransactionHistory()
        }
    }

    /**
     * initializes  variable
     */
    private fun initialize() {
        // The cast must match the real host, because a mismatch between param3 and the activity
        // class throws ClassCastException.
        if (from == "TransactionHistoryActivity") {
            ctx = activity as TransactionHistoryActivity
            userId = ctx.getFromPrefs(AppConstant.MOBILE)
            password = ctx.getFromPrefs(AppConstant.PASSWORD)
        } else {
            mainActivity = activity as MainActivity
            userId = mainActivity.getFromPrefs(AppConstant.MOBILE)
            password = mainActivity.getFromPrefs(AppConstant.PASSWORD)
        }
    }

    /**
     * set listener on Views
     */
    private fun setListener() {
        mView.findViewById<ImageView>(R.id.iv_previous).setOnClickListener {
            val df = SimpleDateFormat("MM/dd/yyyy")
            val c = Calendar.getInstance()
            // Parses the current date, steps one day and reformats it. Calendar carries month and
            // year, so stepping back from day 1 lands on the previous month's last day.
            c.time = df.parse(date)
            c.add(Calendar.DATE, -1) // Going back 1 day
            date = df.format(c.time)
            getTransactionHistory()
        }

        mView.findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            val df = SimpleDateFormat("MM/dd/yyyy")
            val c = Calendar.getInstance()
            c.time = df.parse(date)
            // Stepping forward from a month's last day rolls over to day 1 of the next month, and
            // the new day is fetched at once.
            c.add(Calendar.DATE, +1) // Adding 1 day
            date = df.format(c.time)
            getTransactionHistory()
        }
    }

    /**
     * sets the adapter
     */
    internal fun setAdapter() {
        // A fresh adapter is built on every reply instead of notifying the old one, so the rows
        // always mirror the refilled transactionHistoryList.
        val transactionHistoryAdapter = TransactionHistoryAdapter(transactionHistoryList)
        val layoutManager: RecyclerView.LayoutManager?
        layoutManager = if (from == "TransactionHistoryActivity") {
            LinearLayoutManager(ctx)
        } else {
            LinearLayoutManager(mainActivity)
        }
        val recyclerView = mView.findViewById<RecyclerView>(R.id.rv_trans_history)
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = transactionHistoryAdapter
    }

    /**
     * get transaction History
     */

    private fun getTransactionHistory() {
        // The connectivity check and the failure message go through whichever activity initialize
        // assigned.
        val isConnected: Boolean = if (from == "TransactionHistoryActivity") {
            ConnectionDetector.isConnected(ctx)
        } else {
            ConnectionDetector.isConnected(mainActivity)
        }
        if (!isConnected) {
            if (from == "TransactionHistoryActivity") {
                ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            } else {
                mainActivity.showValidationMessage(AppConstant.INTERNET_FAILURE)
            }
        } else {
            // The request combines credentials from preferences, the service type from the
            // arguments and the currently selected date.
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "gettransactionhistory")
                json.put("UserID", userId)
                json.put("Password", password)
                json.put("ServiceTypeId", serviceTypeId)
                json.put("Date", date)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            // log the request without the password
            val logJson = JSONObject(json.toString())
            logJson.remove("Password")
            Log.d("Transaction History : ", logJson.toString())
            execute(json.toString(), GET_TRANSACTION_REQUEST_CODE)
        }
    }


    override fun onErrorHandler(err: Throwable) {}

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // Only replies tagged with the history request code are handled; any other code is
        // ignored.
        if (requestCode == GET_TRANSACTION_REQUEST_CODE) {
            // This parse sits outside the try, so malformed text propagates as the declared
            // JSONException.
            val json = JSONObject(response)
            try {
                // optString does not throw when Date is absent, and the header is updated whether
                // or not Status reports success.
                val strDate = json.optString("Date")
                val textView: TextView = mView.findViewById(R.id.tv_date)
                textView.text = strDate
                transactionHistoryList.clear()
                // Status "0" means success. Any other value shows tv_no_data and leaves the
                // cleared list empty, so setAdapter displays no rows.
                val isSuccess = json.getString("Status") == "0"
                if (isSuccess) {
                    val tvNoData: TextView = mView.findViewById(R.id.tv_no_data)
                    tvNoData.visibility = View.GONE
                    // getString and getJSONArray throw when their key is missing, which jumps to
                    // the catch and skips setAdapter.
                    val data = json.getJSONArray("data")
                    for (i in 0 until data.length()) {
                        val responseObject = data.getJSONObject(i)
                        // Each element becomes one TransactionHistoryPojo, and optString keeps a
                        // missing field from aborting the loop.
                        val id = responseObject.optString("id")
                        val mobileNo = responseObject.optString("MobileNo")
                        val transId = responseObject.optString("TransID")
                        val date = responseObject.optString("Date")
                        val rechargeAmount = responseObject.optString("RechargeAmount")
                        val status = responseObject.optString("Status")
                        val disputeStatus = responseObject.optString("DisputeStatus")
                        val operator = responseObject.optString("Operator")
                        val data1 =
                            TransactionHistoryPojo(id, mobileNo, transId, date, rechargeAmount, status, disputeStatus, operator)
                        transactionHistoryList.add(data1)
                    }
                } else {
                    val tvNoData: TextView = mView.findViewById(R.id.tv_no_data)
                    tvNoData.visibility = View.VISIBLE
                }

                setAdapter()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String, from: String): TransactionHistoryFragment {
            return TransactionHistoryFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                    putString("param3", from)
                }
            }
        }
    }
}
