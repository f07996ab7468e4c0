/*
 * Loads the operators for one service type from the server and shows them in a RecyclerView.
 * newInstance stores the service type id as an argument, onCreate reads it back, and onCreateView
 * inflates the layout and calls initialize, which reads the saved credentials from the host
 * activity and sends the request through getOperator. A response tagged with this fragment's
 * request code is parsed in onResponseHandler into prepaidOperatorList, and setAdapter then picks
 * a grid or list layout for it. The host activity must be an OperatorActivity, because initialize
 * casts to it.
 */
package com.ralvavia.fragments

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.activity.OperatorActivity
import com.ralvavia.adapter.OperatorAdapter
import com.ralvavia.adapter.OperatorListAdapter
import com.ralvavia.pojo.OperatorPojo
import com.ralvavia.util.ConnectionDetector

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Argument key that newInstance writes the service type id under and onCreate reads it back from.
 */
private const val ARG_PARAM1 = "param1"

class OperatorFragment : BaseFragment() {
    lateinit var mView: View
    private var serviceTypeId: String? = null
    private lateinit var ctx: OperatorActivity
    /**
     * Tags the operator request sent through execute; onResponseHandler ignores responses that
     * carry any other code.
     */
    private val GET_OPERATOR_REQUEST_CODE = 1004
    /**
     * Refilled on each operator response; both adapter types are built over this one list.
     */
    private val prepaidOperatorList= ArrayList<OperatorPojo>()
    private var fragmentResume = false
    private var fragmentVisible = false
    private var fragmentOnCreated = false
    private var userId: String? = null
    private  var password:String? = null


    companion object {
        @JvmStatic
        fun newInstance(param1: String ) =
                OperatorFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }
    /**
     * If no arguments were given, serviceTypeId stays null, and setAdapter's non-null assertions
     * would then throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            serviceTypeId= it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ):View? {
        mView =inflater.inflate(R.layout.fragment_mobile,container,false)
        // The progress bar is set up before initialize(), because the request it starts calls
        // showProgress().
        setupProgressBar(mView.findViewById(R.id.progressbar))
        initialize()
        return mView
    }

    private fun initialize() {
        // ctx must be assigned here before getOperator reads prefs from it; the cast throws if the
        // host is not an OperatorActivity.
        ctx=activity as OperatorActivity
        userId =  ctx.getFromPrefs(AppConstant.MOBILE)
        password=ctx.getFromPrefs(AppConstant.PASSWORD)
        getOperator()
    }

    /**
     * Builds a new adapter on every call and requires serviceTypeId to parse as an integer; for
     * example "3" gives a three-column grid and "7" gives a vertical list. An empty list leaves
     * the RecyclerView as it was.
     */
    internal fun setAdapter() {


        if (prepaidOperatorList.isNotEmpty()) {
            // Service types below 7 show operators in a grid, the others in a list
            if (serviceTypeId!!.toInt() < 7) {

                val operatorAdapter = OperatorAdapter(prepaidOperatorList, serviceTypeId!!)
                val layoutManager = GridLayoutManager(activity, 3)

                mView.findViewById<RecyclerView>(R.id.rv_operators)?.layoutManager = layoutManager
                mView.findViewById<RecyclerView>(R.id.rv_operators).itemAnimator = DefaultItemAnimator()
                mView.findViewById<RecyclerView>(R.id.rv_operators)?.adapter = operatorAdapter
            } else {
                val operatorListAdapter = OperatorListAdapter(prepaidOperatorList, serviceTypeId!!)
                val layoutManager = LinearLayoutManager(activity)

                mView.findViewById<RecyclerView>(R.id.rv_operators)?.layoutManager = layoutManager
                mView.findViewById<RecyclerView>(R.id.rv_operators)?.itemAnimator = DefaultItemAnimator()
                mView.findViewById<RecyclerView>(R.id.rv_operators)?.adapter = operatorListAdapter
            }
        }


    }

    /**
     * When offline, it shows a validation message and sends nothing, so the list and the
     * RecyclerView stay unchanged.
     */
    private fun getOperator() {
        var userName =  ctx.getFromPrefs(AppConstant.MOBILE)
        var password= ctx.getFromPrefs(AppConstant.PASSWORD)

        if (ConnectionDetector.isConnected(ctx)) {
            showProgress()
            val obj = JSONObject()
            try {
                obj.put("MethodName", "GetOperators")
                obj.put("UserID", userName)
                obj.put("Password", password)
                obj.put("ServiceTypeID", serviceTypeId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            execute(obj.toString(), GET_OPERATOR_REQUEST_CODE)

        } else {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {

        if (requestCode == GET_OPERATOR_REQUEST_CODE) {
                try {
                    // A response that is not a JSON array throws before the clear below, so the
                    // previous list survives.
                    val operatorJsonArray = JSONArray(response)

                    // Clearing before the refill keeps repeated responses from stacking duplicate
                    // operators.
                    prepaidOperatorList.clear()
                    for (i in 0 until operatorJsonArray.length()) {
                        val operatorObj = operatorJsonArray.getJSONObject(i)
                        // getString throws if "Status" is missing. That ends the loop, keeps the
                        // entries added so far and skips setAdapter.
                        val status = operatorObj.getString("Status")

                        if (status == "0") {

                            val  operatorId = operatorObj.optString("OperatorID")
                            val operatorCode = operatorObj.optString("OperatorCode")
                            val operatorName = operatorObj.optString("OperatorName")
                            // optString yields an empty string for absent keys, so partial entries
                            // still become OperatorPojo objects.
                            val operatorImage = operatorObj.optString("Operatorlogo")
                            val description = operatorObj.optString("Description")

                            val operator = OperatorPojo(operatorId, operatorCode, operatorName,operatorImage, description)
                            prepaidOperatorList.add(operator)


                        } else {
                            // Each failed entry raises its own snackbar, anchored on this
                            // fragment's view.
                            val snackbar = Snackbar.make(mView, operatorObj.optString("Error Description"), Snackbar.LENGTH_LONG)
                            snackbar.show()
                        }

                    }
                    // Runs even when every entry failed; setAdapter then does nothing because the
                    // list is empty.
                    setAdapter()

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }


    override fun onErrorHandler(err: Throwable) {
    }



}
