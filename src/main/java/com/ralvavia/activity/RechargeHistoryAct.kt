/*
 * Shows the signed-in user's recharge transactions between two dates and loads them page by page
 * as the list scrolls. initialize fills both date labels with today's date in MM-dd-yyyy form,
 * wires a picker to each label, and fires the search button once so the first page loads at
 * startup. search sends the stored credentials, both dates and the page counter through execute.
 * onResponseHandler receives the reply, appends the rows to transactionList and refreshes the
 * adapter. isLoading, count and transactionList are shared between the scroll listener and the
 * response handler, and they control when the next page is asked for.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.RechargeHistoryAdapter
import com.ralvavia.pojo.RechargeHistoryData
import com.ralvavia.util.ConnectionDetector
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import io.reactivex.disposables.Disposable

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_recharge_history.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RechargeHistoryAct : BaseActivity() {
    /**
     * While true, scrolling to the bottom does not request another page. It is set on a search
     * tap, on a bottom-of-list request or on a non-zero status reply, and cleared only when a reply
     * brings rows.
     */
    var isLoading = false
    val DATEPICKER_TAG = "datepicker"
    private var fromDatePickerDialog: DatePickerDialog? = null
    private var toDatePickerDialog: DatePickerDialog? = null
    private var userId = ""
    private var password = ""
    /**
     * Page counter sent as NoOfRecord. It resets to 0 on every search tap and goes up by one for
     * each reply that brings at least one row.
     */
    private var count = 0
    lateinit var adapter: RechargeHistoryAdapter
    private var RECHARGE_HISTORY_CODE = 1001
    /**
     * A null entry is a temporary loading row added by the scroll listener. The next history reply
     * removes it.
     */
    private var transactionList = ArrayList<RechargeHistoryData?>()
    /**
     * The page request last sent, disposed of by a new search so that a late page of the old dates
     * is not added to the new ones.
     */
    private var pageRequest: Disposable? = null
    var from = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_history)
        initialize()
    }

    private fun initialize() {
        setHeader("Recharge History")
        setupProgressBar(progressbar)
        userId = getFromPrefs(AppConstant.USER_ID)
        password = getFromPrefs(AppConstant.PASSWORD)
        val now = Calendar.getInstance()
        var year = now[Calendar.YEAR]
        // Calendar months are zero-based, so the value shown to the user is month + 1.
        var month = now[Calendar.MONTH]
        var day = now[Calendar.DAY_OF_MONTH]
        var finalMonth = Integer.toString(month + 1)
        var finalDay = Integer.toString(day)

        // Single digits get a leading zero. For example, month index 2 with day 5 becomes "03" and
        // "05", giving "03-05-<year>".
        if (finalMonth.length == 1) {
            finalMonth = String.format("0%s", finalMonth)
        }
        if (finalDay.length == 1) {
            finalDay = String.format("0%s", finalDay)
        }
        // Both ends of the range start as today, so the first automatic search covers only the
        // current day.
        var defaultDate: String = "$finalMonth-$finalDay-$year"
        tv_date_from.text = defaultDate
        tv_date_to.text = defaultDate
        // Both pickers open on today's date. Each rebuilds the same zero-padded MM-dd-yyyy text
        // and writes it only to its own label.
        fromDatePickerDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog?, newyear: Int, monthOfYear: Int, dayOfMonth: Int) {

                var finalMonth = Integer.toString(monthOfYear + 1)
                var finalDay = Integer.toString(dayOfMonth)

                if (finalMonth.length == 1) {
                    finalMonth = String.format("0%s", finalMonth)
                }
                if (finalDay.length == 1) {
                    finalDay = String.format("0%s", finalDay)
                }
                val date: String = "$finalMonth-$finalDay-$newyear"
                tv_date_from.text = date
            }
        }, year, month, day)
        tv_date_from.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns early if the dialog is already showing, so a quick double tap does not
                // add the same fragment twice. Both pickers use DATEPICKER_TAG.
                if (fromDatePickerDialog != null && fromDatePickerDialog!!.isVisible) {
                    return
                }
                if (fromDatePickerDialog != null) {
                    fromDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
                }
            }
        })
        toDatePickerDialog = DatePickerDialog.newInstance(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePickerDialog?, newyear: Int, monthOfYear: Int, dayOfMonth: Int) {
                var finalMonth = Integer.toString(monthOfYear + 1)
                var finalDay = Integer.toString(dayOfMonth)

                if (finalMonth.length == 1) {
                    finalMonth = String.format("0%s", finalMonth)
                }
                if (finalDay.length == 1) {
                    finalDay = String.format("0%s", finalDay)
                }
                val date: String = "$finalMonth-$finalDay-$newyear"
                tv_date_to.text = date
            }
        }, year, month, day)
        tv_date_to.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (toDatePickerDialog != null && toDatePickerDialog!!.isVisible) {
                    return
                }
                if (toDatePickerDialog != null) {
                    toDatePickerDialog!!.show(fragmentManager, DATEPICKER_TAG)
                }
            }
        })
        adapter = RechargeHistoryAdapter(transactionList)
        val layoutManager = LinearLayoutManager(this)
        recyclerview.layoutManager = layoutManager
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.adapter = adapter
        tv_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new search discards earlier pages and restarts from page 0 with whatever dates
                // the labels now hold. isLoading keeps the emptied list's layout from asking for
                // page 0 a second time.
                pageRequest?.dispose()
                transactionList.clear()
                adapter.notifyDataSetChanged()
                count = 0
                isLoading = true
                search()
            }
        })
        // Runs the click handler right away, so history for today's default range loads without
        // user input.
        tv_search.performClick()
        initScrollListener()
    }

    private fun initScrollListener() {
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (!isLoading) {
                    // Fires only when the last item is fully visible and no request is in flight.
                    // For example, with 10 rows it fires when position 9 is the last completely
                    // visible item.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == transactionList.size - 1) {
                        //bottom of list!
                        isLoading = true
                        // Sets isLoading first so later scroll events do not send duplicate
                        // requests. The null row is the loading row that the response handler
                        // takes out again.
                        transactionList.add(null)
                        adapter.notifyItemInserted(transactionList.size - 1)
                        search()
                    }
                }
            }
        })
    }

    /**
     * Sends nothing when offline or when either date label is empty, and shows a toast or
     * validation message instead. Otherwise it shows progress and posts the request under
     * RECHARGE_HISTORY_CODE.
     */
    private fun search() {
        var isConnected = ConnectionDetector.isConnected(this)
        var dateFrom = tv_date_from.text
        var dateTo = tv_date_to.text
        if (!isConnected) {
            var message = getString(R.string.internet_failure)
            showToast(message)
        } else if (TextUtils.isEmpty(dateFrom)) {
            showValidationMessage(AppConstant.EMPTY_FROM_DATE_ERROR_MESSAGE)
        } else if (TextUtils.isEmpty(dateTo)) {
            showValidationMessage(AppConstant.EMPTY_TO_DATE_ERROR_MESSAGE)
        } else {
            showProgress()
            val requestObject = JSONObject()
            try {
                requestObject.put("MethodName", "GetRechargeHistory")
                requestObject.put("UserID", userId)
                requestObject.put("Password", password)
                requestObject.put("DateTo", dateTo)
                requestObject.put("DateFrom", dateFrom)
                requestObject.put("NoOfRecord", count)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val requestJson = requestObject.toString()
            pageRequest = execute(requestJson, RECHARGE_HISTORY_CODE)
        }
    }


    /**
     * execute has already told the user. A failed page takes its loading row out again; paging
     * stays stopped, as after a refused page, until a search loads the pages anew.
     */
    override fun onErrorHandler(err: Throwable) {
        removeLoadingRow()
    }

    /** Takes out the null loading row that a scroll request added, if the list ends with it. */
    private fun removeLoadingRow() {
        if (transactionList.isNotEmpty() && transactionList.last() == null) {
            transactionList.removeAt(transactionList.size - 1)
            adapter.notifyItemRemoved(transactionList.size)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // Balance replies arrive as a JSON array. Each element with Status "0" writes its Balance
        // after the currency symbol, and any other status toasts the element's error description.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            var jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val statusCode = jsonObject.getString("Status")
                if (statusCode == "0") {
                    val balance = jsonObject.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + "" + balance
                } else {
                    var errorMessage = jsonObject.getString("Error Description")
                    showToast(errorMessage)
                }
            }
        } else if (requestCode == RECHARGE_HISTORY_CODE) {
            try {
                // Removes the null loading row that a scroll request added. After a search tap the
                // list was cleared, and after a failed request the row is gone, so nothing is removed.
                removeLoadingRow()
                var jsonObject = JSONObject(response)
                if (jsonObject.getString("Status").equals("0")) {
                    var jsonArray = jsonObject.getJSONArray("data")
                    // isLoading is cleared only when rows arrive. A successful but empty page
                    // leaves it unchanged, so after a scroll request paging stops.
                    if (jsonArray.length() > 0) {
                        isLoading = false
                        count++
                    }
                    for (j in 0..jsonArray.length() - 1) {
                        var object1: JSONObject = jsonArray.getJSONObject(j)
                        val data = RechargeHistoryData(Amount = object1.getDouble("Amount"), Balance = object1.getDouble("Balance"), Date = object1.getString("Date"), Narration = object1.getString("Narration"), TransID = object1.getString("TransID"), TransactionStatus = object1.getString("TransactionStatus"), Userid = object1.getString("Userid"))
                        transactionList.add(data)
                    }
                    tv_no_data.visibility = View.GONE
                    recyclerview.visibility = View.VISIBLE
                } else {
                    // A non-zero status blocks further paging. The empty-state text replaces the
                    // list only if no rows were loaded before.
                    isLoading = true
                    if (transactionList.size == 0) {
                        tv_no_data.visibility = View.VISIBLE
                        recyclerview.visibility = View.GONE
                    }
                }
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refreshBalance()
    }
}
