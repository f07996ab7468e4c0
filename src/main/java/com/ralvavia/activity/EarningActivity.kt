/*
 * Shows the user's sales and charges for one period at a time and lets them step back and forward
 * through earlier periods. Every earnings request sends count, which starts at 0, as "Count" along
 * with the stored mobile number and password. The previous and next arrows change count and fetch
 * again. Each earnings reply clears earningList, then fills in the date, the totals and the
 * per-day rows, and rebinds the recycler view. onResume also asks the base class to refresh the
 * balance, and that reply reaches the same handler under a different request code.
 */
package com.ralvavia.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.EarningAdapter
import com.ralvavia.pojo.EarningPojo
import com.ralvavia.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_earning.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EarningActivity : BaseActivity() , View.OnClickListener{

    private var earningList=ArrayList<EarningPojo>()
    /**
     * Example: two taps on previous and one on next leave count at 1, so the next request asks for
     * the period one step back.
     */
    private var count=0
    private var EARNING_REQUEST_CODE=1011

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning)
        setupProgressBar(progressbar)
        initialize()
        setListener()
    }

    private fun initialize() {

        setHeader("Earnings")
        getEarnings()
    }
    private fun setListener() {

        // count is the number of periods back from the current one
        iv_previous.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // Moving back from the current period shows the next arrow, because a later period
                // can now be reached.
                count++
                if(count>0){
                    iv_next.visibility=View.VISIBLE
                }
                getEarnings()
            }
        })
        iv_next.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {

                // The next arrow is hidden once count reaches 0, so these listeners never take
                // count below zero.
                count--
                if(count==0){
                    iv_next.visibility=View.GONE
                }
                getEarnings()
            }
        })
    }

    override fun onClick(v: View?) {
        // v!! throws if a null view is passed. A view with id rl_earn_item opens
        // DailyEarningActivity, and the date stored in its tag under R.string.earning is sent as
        // the "DATE" extra.
        when(v!!.id){
            R.id.rl_earn_item->{
                val date=v.getTag(R.string.earning) as String
                val intent= Intent(this, DailyEarningActivity::class.java).putExtra("DATE", date)
                startActivity(intent)
            }
        }
    }
    internal fun setAdapter(){

        val adapter = EarningAdapter(earningList)
        val llm=LinearLayoutManager(this)
        rv_earnings.layoutManager=llm
        rv_earnings.itemAnimator = DefaultItemAnimator()
        rv_earnings.adapter = adapter
    }

    private fun getEarnings() {

        // The stored mobile number is the value sent as "UserID".
        val userId=getFromPrefs(AppConstant.MOBILE)
        val password=getFromPrefs(AppConstant.PASSWORD)
        if(!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            // When offline, the no-data label appears but the earlier rows stay bound, because
            // earningList is not cleared here.
            tv_no_data.visibility=View.VISIBLE
        }else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "gettotalearning")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)
                jsonObject.put("Count", count)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val jsonString=jsonObject.toString()
            execute(jsonString, EARNING_REQUEST_CODE)
        }
    }

    override fun onResume() {
        // The balance reply later reaches onResponseHandler under the code from
        // getGET_BALANCE_REQUEST_CODE.
        refreshBalance()
        super.onResume()
    }

    override fun  onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == GET_BALANCE_REQUEST_CODE) {

            val array = JSONArray(response)
            for(i in 0  until array.length()) {

                val objData = array.getJSONObject(i)
                val statusCode = objData.getString("Status")
                if (statusCode == "0") {
                    val balance = objData.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val message = objData.getString("Error Description")
                    showToast(message)
                }
            }
        } else if(requestCode==EARNING_REQUEST_CODE){

            val jsonObject=JSONObject(response)
            // Cleared first, so each reply replaces the previous period's rows instead of adding
            // to them.
            earningList.clear()
            val date=jsonObject.optString("Date")
            // The period date is shown whatever the status is.
            tv_date.text=date
            val statusCode = jsonObject.getString("Status")
            if (statusCode == "0") {
                tv_no_data.visibility=View.GONE

                val totalSale=jsonObject.optString("Total_Sales")
                val totalCharges=jsonObject.optString("Total_Charges")

                tv_total_sale.text= resources.getString(R.string.Rs)+" "+totalSale
                tv_total_charges.text= resources.getString(R.string.Rs)+" "+totalCharges

                val array=jsonObject.getJSONArray("data")
                for(i in 0  until array.length()){
                    val objData=array.getJSONObject(i)
                    // This shadows the outer date, so each row keeps its own day and the header
                    // date is left unchanged.
                    val date=objData.optString("Date")
                    val sales=objData.optString("Sales")
                    val charges=objData.optString("Charges")

                    val pojo=EarningPojo("",date, sales, charges)
                    earningList.add(pojo)
                }
            } else {
                // On failure the totals are reset to zero, and the already-cleared list is bound
                // empty.
                tv_no_data.visibility=View.VISIBLE
                tv_total_sale.text= resources.getString(R.string.Rs)+" 0"
                tv_total_charges.text= resources.getString(R.string.Rs)+" 0"
            }
            // Binds a new adapter over earningList on both branches. For example, a success reply
            // with an empty "data" array hides the no-data label and shows no rows.
            setAdapter()
        }

    }

    override fun  onErrorHandler(err: Throwable) {

    }

}
