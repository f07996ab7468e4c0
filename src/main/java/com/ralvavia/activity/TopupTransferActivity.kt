/*
 * Lists the member's downline retailers and handles the server replies for balance, downline and
 * topup transfer. `initialize` creates one `RetailersAdapter` over `retailersDetail` and then
 * calls `getRetailers`. `getRetailers` sends stored credentials under code 1028.
 * `onResponseHandler` routes each reply by its request code: balance replies (from
 * `refreshBalance` in `onResume`), downline replies, and transfer replies under code 1029. The
 * retailer list is changed in place and the adapter is notified rather than replaced. A successful
 * transfer reply shows its description and closes the activity.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.RetailersAdapter
import com.ralvavia.pojo.DownlinePojo
import com.ralvavia.pojo.RetailerDetail
import com.ralvavia.util.ConnectionDetector

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_topup_transfer.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupTransferActivity:BaseActivity() {
    /**
     * Passed to the adapter once; later code changes this list in place and calls the notify
     * methods instead of assigning a new list.
     */
    private var retailersDetail:ArrayList<RetailerDetail> = arrayListOf()
    /**
     * Assigned in `initialize` before the first downline request is sent, so the reply handler can
     * use it.
     */
    lateinit var retailersAdapter: RetailersAdapter
    private val DOWNLINE_REQUEST_CODE:Int = 1028
    private val TOPUP_TRANSFER_REQUEST_CODE:Int = 1029
    private var retailerMobile: String = ""
    private var downlineList:ArrayList<DownlinePojo> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_transfer)
        val mProgressBar: ProgressBar = findViewById(R.id.progressbar)
        setupProgressBar(mProgressBar)
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Topup Transfer")
        // The layout manager and animator are attached once here; later replies only notify this
        // adapter.
        retailersAdapter = RetailersAdapter(this,retailersDetail)
        var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        rv_retailers.layoutManager = linearLayoutManager
        rv_retailers.itemAnimator = DefaultItemAnimator()
        rv_retailers.adapter = retailersAdapter
        getRetailers()

    }

    /**
     * Empties the list before asking for the downline, so the reply rebuilds it from zero.
     */
    fun getRetailers(){
        retailersDetail.clear()

        val isConnectedToInternet: Boolean = ConnectionDetector.isConnected(this)
        val mobileNo = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)

        // When offline, only a message is shown and no request is sent.
        if (!isConnectedToInternet) {

            showValidationMessage(AppConstant.INTERNET_FAILURE)

        } else {
            showProgress()
            var jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "memberdownline")
                jsonObject.put("UserID",mobileNo)
                jsonObject.put("Password", password)
            } catch (e: JSONException) {
                // A failed `put` is only logged, and the body is still sent.
                e.printStackTrace()
            }

            val str = jsonObject.toString()
            // The reply returns in `onResponseHandler` under `DOWNLINE_REQUEST_CODE`.
            execute(str, DOWNLINE_REQUEST_CODE)

        }
    }

    private fun setListener(){


    }

    override fun onResume() {
        // The balance reply comes back under `GET_BALANCE_REQUEST_CODE` and updates `tv_balance`.
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {

            // Parsed with no try, so a malformed reply escapes the handler. A status of "0" shows
            // the balance with the rupee prefix; any other status toasts the error.
            var jsonArray_downline = JSONArray(response)
            for (i in 0..jsonArray_downline.length() - 1) {

                val jsonObject = jsonArray_downline.getJSONObject(i)
                if (jsonObject.getString("Status").equals("0")) {
                    val balnce = jsonObject.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balnce
                } else {
                    //fail
                    val error = jsonObject.getString("Error Description")
                    showToast(error)
                }
            }
        }else if (requestCode ==  DOWNLINE_REQUEST_CODE){


            try {
                // Drops the last row before appending new data. For example, with 3 rows it
                // removes index 2 and then calls `notifyItemRemoved(2)` using the new size.
                var size = retailersDetail.size
                if (size!=0) {
                    retailersDetail.removeAt(retailersDetail.size - 1)
                    retailersAdapter.notifyItemRemoved(retailersDetail.size)
                }

                var jsonObject:JSONObject = JSONObject(response)
                var status = jsonObject.getString("Status")
                if (status.equals("0")){
                    var jsonArray = jsonObject.getJSONArray("data")
                    for(i in 0..jsonArray.length()-1){
                        var jsonObject1 = jsonArray.getJSONObject(i)
                        // A missing key throws here and jumps to the catch. Rows already added
                        // stay in the list, but the visibility changes and `notifyDataSetChanged`
                        // are skipped.
                        val point = jsonObject1.getDouble("EwalletTBalance")
                        val memberId = jsonObject1.getString("Memberid")
                        val mobile = jsonObject1.getString("Mobile")
                        val name = jsonObject1.getString("Name")
                        val shopName = jsonObject1.getString("ShopName")
                        val retailerDetail = RetailerDetail(point,memberId,mobile,name,shopName)
                        retailersDetail.add(retailerDetail)

                    }

                    // Runs for any status of "0", even when "data" is an empty array.
                    tv_no_data.visibility = View.GONE
                    rv_retailers.visibility = View.VISIBLE
                }
                else
                {
                    // On a non-zero status the no-data label appears only if nothing is listed, so
                    // existing rows stay visible.
                    if (retailersDetail.size == 0){
                        tv_no_data.visibility = View.VISIBLE
                        rv_retailers.visibility = View.GONE
                    }
                }
                // A full refresh after the append covers every row added in the loop.
                retailersAdapter.notifyDataSetChanged()
            }catch (e:Exception){
                e.printStackTrace()
            }


        }
        else if(requestCode == TOPUP_TRANSFER_REQUEST_CODE){
            // Parsed outside any try. A status of "0" toasts "Description" and calls `finish()`,
            // which does not stop the loop, so later entries are still processed; other entries
            // toast their "Error Description".
            var jsonArray_topup = JSONArray(response)
            for (i in 0..jsonArray_topup.length() - 1) {

                val jsonObject = jsonArray_topup.getJSONObject(i)
                val status = jsonObject.getString("Status")
                if (status.equals("0")) {
                    Toast.makeText(this,jsonObject.getString("Description"),Toast.LENGTH_SHORT).show()
                    finish()
                }
                else{
                    val error = jsonObject.getString("Error Description")
                    showToast(error)
                }

            }
        }

    }

    override fun onErrorHandler(err: Throwable) {
    }
}
