/*
 * Shows the user's fund-request (topup) history from the server, one page at a time, with previous
 * and next arrows that move a shared `count` page offset. `onCreate` sets up the progress bar,
 * header and arrow listeners, and sends the first request. Each request sends stored credentials
 * and `count` through the inherited `execute` under code 1015. Replies come back through
 * `onResponseHandler`, which tells balance replies (started by `refreshBalance` in `onResume`)
 * from history replies. History replies refill `topupList` and rebuild the adapter.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ProgressBar

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.TopupHistoryAdapter
import com.ralvavia.pojo.EarningPojo
import com.ralvavia.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_topup_history.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupHistoryActivity:BaseActivity(),View.OnClickListener {
    /**
     * Cleared and refilled on every history reply, then handed to a new `TopupHistoryAdapter` by
     * `setAdapter`.
     */
    private var topupList:MutableList<EarningPojo> = mutableListOf()
    /**
     * Tag passed to `execute` and matched in `onResponseHandler` to pick the history branch.
     */
    private var TOPUP_REQUEST_CODE:Int = 1015
    /**
     * Page offset sent as "Count" and starting at 0; previous raises it and next lowers it.
     */
    private var count:Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_history)
        // The progress bar is set up before `initialize()`, because `initialize()` sends the first
        // request, which calls `showProgress`.
        val mProgressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(mProgressBar)
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Topup History")
        getTopupHistory()
    }

    private  fun setListener(){
        // After the increment `count` is at least 1, so the check always passes and the next arrow
        // appears; for example, 0 becomes 1 and next is shown.
        iv_previous.setOnClickListener {
            count++
            if (count>0){
                iv_next.visibility = View.VISIBLE
            }
            getTopupHistory()
        }

        // When `count` drops back to 0 (for example 1 becomes 0), next is hidden, so it cannot be
        // pressed again at offset 0.
        iv_next.setOnClickListener {
            count--
            if (count == 0){
                iv_next.visibility = View.GONE
            }
            getTopupHistory()
        }
    }

    override fun onClick(v: View?) {
        when(v!!.id){

        }
    }
    /**
     * Builds a new adapter and layout manager on every call instead of notifying an existing
     * adapter, so the view shows whatever `topupList` holds at that moment.
     */
    internal fun setAdapter(){
        val earningAdapter = TopupHistoryAdapter(topupList)
        var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        rv_topup.layoutManager = linearLayoutManager
        rv_topup.itemAnimator =  DefaultItemAnimator()
        rv_topup.adapter = earningAdapter
    }

    private fun getTopupHistory(){

        val mobileNo = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)

        // When offline, the no-data label is shown and no request is sent, so the current list
        // stays as it is.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            tv_no_data.visibility = View.VISIBLE
        } else {
            showProgress()
            var jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "fundrequesthistory")
                jsonObject.put("UserID",mobileNo)
                jsonObject.put("Password", password)
                jsonObject.put("Count",count)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val str = jsonObject.toString()
            // The reply arrives asynchronously in `onResponseHandler` with this same request code.
            execute(str, TOPUP_REQUEST_CODE)
        }
    }



    override fun onResume() {
        // Sends a balance request on every resume; its reply comes back under
        // `GET_BALANCE_REQUEST_CODE`.
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
       if (requestCode == GET_BALANCE_REQUEST_CODE){
           // The array is parsed outside the try, so a malformed reply escapes the handler. Inside
           // the loop, a status of "0" shows the balance with the rupee prefix, and other entries
           // toast their error.
           var jsonArray_balance = JSONArray(response)
           try {
               for (i in 0..jsonArray_balance.length()-1) {
                   val jsonObject = jsonArray_balance.getJSONObject(i)
                   val status: String = jsonObject.getString("Status")
                   if (status.equals("0")) {
                       val balnce = jsonObject.optString("Balance")
                       tv_balance.text = resources.getString(R.string.Rs) + balnce

                   } else {
                       val error = jsonObject.getString("Error Description")
                       showToast(error)
                   }
               }
           } catch (e: Exception) {

           }
       }
       else if (requestCode == TOPUP_REQUEST_CODE){

               // The reply is parsed outside the try, so a reply that is not an object throws out
               // of the handler.
               var jsonObject: JSONObject = JSONObject(response)

           // Cleared before parsing, so a reply with a non-zero status ends up as an empty list.
           topupList.clear()
               try {
                      val date = jsonObject.optString("Date")
                      // The top-level date fills the label whatever the status is.
                      tv_date.text = date
                      val status = jsonObject.getString("Status")
                      if (status.equals("0")) {
                          tv_no_data.visibility = View.GONE
                          var jsonArray = jsonObject.getJSONArray("data")
                          for (j in 0..jsonArray.length() - 1) {
                              val jsonObject = jsonArray.getJSONObject(j)
                              val d: EarningPojo
                              val transid = ""
                              val date = jsonObject.optString("Date")
                              val amount = jsonObject.optString("Topup")
                              // Each entry keeps only its date and its "Topup" amount; the id and
                              // the third field are empty.
                              d = EarningPojo( transid,date, "", amount)
                              topupList.add(d)

                          }
                      } else {
                          tv_no_data.visibility = View.VISIBLE

                      }

                  // Runs for both outcomes, so an empty list replaces the previous page; an
                  // exception before this line skips the rebuild.
                  setAdapter()


              } catch (e: Exception) {

              }
       }

    }

    override fun onErrorHandler(err: Throwable) {
    }
}
