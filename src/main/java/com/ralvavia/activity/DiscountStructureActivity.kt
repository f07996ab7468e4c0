/*
 * Fetches the signed-in user's commission rates and lists them. Start-up hides the balance widgets
 * in the shared header, then sends a JSON request built from the stored user id and password
 * through the inherited execute. The reply comes back in onResponseHandler, which matches the
 * request code, turns each "data" entry into a DiscountStructurePojo in commissionList and binds
 * that list through setAdapter.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.adapter.DiscountHistoryAdapter
import com.ralvavia.pojo.DiscountStructurePojo
import com.ralvavia.util.ConnectionDetector
import kotlinx.android.synthetic.main.activity_discount_structure.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DiscountStructureActivity : BaseActivity() {

    /**
     * Filled only in onResponseHandler and read by setAdapter when it builds a new adapter.
     */
    private val commissionList = ArrayList<DiscountStructurePojo>()

    /**
     * Lets onResponseHandler tell the commission reply apart from the balance reply, which carries
     * the code from getGET_BALANCE_REQUEST_CODE.
     */
    private val GET_DISCOUNT_STRUCTURE_REQUEST_CODE=1015

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_structure)
        initialize()
    }

    private fun initialize() {

        setupProgressBar(progressbar)
        setHeader("My Commission")
        tv_title_balance.visibility=View.GONE
        tv_balance.visibility=View.GONE
        iv_top_up.visibility=View.GONE
        iv_refresh_balance.visibility=View.GONE

        getDiscountStructure()
    }

    private fun getDiscountStructure() {

        val userId=getFromPrefs(AppConstant.USER_ID)
        val password=getFromPrefs(AppConstant.PASSWORD)
        // With no connection, only a message is shown, no request is sent and the list stays
        // empty.
        if(!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        }else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "getmycommission")
                jsonObject.put("UserID", userId)
                jsonObject.put("Password", password)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The body is sent even if a put above threw; it then holds only the keys added before
            // the failure.
            val jsonString=jsonObject.toString()
            execute(jsonString, GET_DISCOUNT_STRUCTURE_REQUEST_CODE)
        }
    }
    /**
     * Each call builds a fresh adapter over the current commissionList, so it has to run after the
     * list is filled.
     */
    internal fun setAdapter(){
        val adapter = DiscountHistoryAdapter(commissionList)
        val llm=LinearLayoutManager(this)
        recycler_view.layoutManager=llm
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = adapter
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
        } else if(requestCode==GET_DISCOUNT_STRUCTURE_REQUEST_CODE){

            val jsonObject=JSONObject(response)
            try{
                val statusCode = jsonObject.getString("Status")
                // "0" means success; any other status shows the server's "Error Description" and
                // the no-data label.
                if (statusCode == "0") {
                    val array=jsonObject.getJSONArray("data")
                    for(i in 0  until array.length()){
                        val objData=array.getJSONObject(i)
                        // optString returns an empty string for a missing key, so an entry missing
                        // a field still becomes a row.
                        val oprType=objData.optString("ServiceTypeName")
                        val oprName=objData.optString("OperatorName")
                        val myCommission=objData.optString("MyCommission")

                        val pojo= DiscountStructurePojo(oprType, oprName, myCommission)
                        commissionList.add(pojo)
                    }
                    tv_no_data.visibility=View.GONE
                } else {
                    val message = jsonObject.optString("Error Description")
                    showToast(message)
                    tv_no_data.visibility=View.VISIBLE
                }
                // Runs on both branches, so the list is bound even when it is empty.
                setAdapter()
            }catch (e: JSONException){
                e.printStackTrace()
            }
        }

    }

    override fun  onErrorHandler(err: Throwable) {

    }


}
