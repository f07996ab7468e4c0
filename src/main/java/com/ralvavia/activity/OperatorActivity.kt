/*
 * Shows the operator lists for one recharge or bill category, chosen by the "SERVICE" string
 * extra, and sends a tap on an operator row to the matching payment screen. onCreate reads the
 * extra, then setUpPagerAdapter builds a MobilePagerAdapter with one or two service type codes,
 * adds matching tabs and links tabs and pager in both directions. onClick reads the operator
 * details stored as view tags and passes them on as intent extras. On each resume refreshBalance
 * runs, and onResponseHandler writes a balance reply into tv_balance.
 */
package com.ralvavia.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ralvavia.R
import com.ralvavia.adapter.MobilePagerAdapter
import org.json.JSONArray
import org.json.JSONException

class OperatorActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned once in onCreate, before setUpPagerAdapter branches on it.
     */
    private lateinit var service: String
     /**
      * Assigned only when service matches one of the seven known values, so another value leaves
      * it uninitialized when it is set on the pager.
      */
     internal lateinit var mobilePagerAdapter: MobilePagerAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar!!)
        // This must come before setUpPagerAdapter, which reads service.
        service = intent.getStringExtra("SERVICE")
        setUpPagerAdapter()
    }

    private fun setUpPagerAdapter() {
        // Each branch picks the service type codes for the adapter. Two-page categories pass a
        // prepaid and a postpaid code, for example MOBILE gives "1" and "2" with count 2. One-page
        // categories pass a single code, an empty second code and count 1. These codes must match
        // the routing in onClick. Only the two-page branches set tabLayout visible here.
        if (service.equals("MOBILE")) {
            setHeader("Recharge")
            findViewById<TabLayout>(R.id.tabLayout)!!.setVisibility(View.VISIBLE)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "1", "2")
            mobilePagerAdapter.setCount(2)
        } else if (service.equals("DATACARD")) {
            setHeader("Recharge")
            findViewById<TabLayout>(R.id.tabLayout)!!.setVisibility(View.VISIBLE)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "3", "4")
            mobilePagerAdapter.setCount(2)
        } else if (service.equals("DTH")) {
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "5", "")
            mobilePagerAdapter.setCount(1)
        } else if (service.equals("LANDLINE")) {
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "6", "")
            mobilePagerAdapter.setCount(1)
        } else if (service.equals("ELECTRICITY")) {
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "7", "")
            mobilePagerAdapter.setCount(1)
        } else if (service.equals("GAS")) {
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "8", "")
            mobilePagerAdapter.setCount(1)
        } else if (service.equals("INSURANCE")) {
            setHeader(service)
            mobilePagerAdapter = MobilePagerAdapter(supportFragmentManager, "9", "")
            mobilePagerAdapter.setCount(1)
        }
        findViewById<ViewPager>(R.id.mainViewPager)!!.setAdapter(mobilePagerAdapter)
        // Tabs are added in adapter page order, so MOBILE yields "MOBILE PREPAID" at position 0
        // and "MOBILE POSTPAID" at position 1.
        when {
            service.equals("MOBILE") || service.equals("DATACARD") -> {
                findViewById<TabLayout>(R.id.tabLayout)!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText(service + " PREPAID"))
                findViewById<TabLayout>(R.id.tabLayout)!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText(service + " POSTPAID"))
            }
            service.equals("DTH") -> findViewById<TabLayout>(R.id.tabLayout)!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText("DTH"))
            service.equals("LANDLINE") -> findViewById<TabLayout>(R.id.tabLayout)!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText("LANDLINE"))
            service.equals("ELECTRICITY") -> findViewById<TabLayout>(R.id.tabLayout)!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText("ELECTRICITY"))
            service.equals("GAS") -> findViewById<TabLayout>(R.id.tabLayout)!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText("GAS"))
            service.equals("INSURANCE") -> findViewById<TabLayout>(R.id.tabLayout)!!.addTab(findViewById<TabLayout>(R.id.tabLayout)!!.newTab().setText("INSURANCE"))
        }
        // The offscreen limit is the tab count: 2 for the two-page categories, so both pages stay
        // alive, and 1 otherwise.
        findViewById<ViewPager>(R.id.mainViewPager)!!.setOffscreenPageLimit(findViewById<TabLayout>(R.id.tabLayout)!!.tabCount)
        // A swipe on the pager selects the matching tab, and the listener below moves the pager
        // when a tab is tapped, which keeps the two in step.
        findViewById<ViewPager>(R.id.mainViewPager)!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.tabLayout)))
        findViewById<TabLayout>(R.id.tabLayout)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {


                // Tab position is used directly as the pager page index.
                findViewById<ViewPager>(R.id.mainViewPager)!!.setCurrentItem(tab.getPosition())
                if (tab.getPosition() != 0) {
                    tab.getPosition()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    override fun onClick(v: View?) {
        var intent: Intent? = null

        // Only views with id ll_list_item are handled. They must carry four String tags keyed by
        // these string resource ids, or the casts below throw.
        when (v!!.id) {

            R.id.ll_list_item -> {
                val operator = v.getTag(R.string.operator) as String
                val serviceTypeCode = v.getTag(R.string.service_type) as String
                val operatorName = v.getTag(R.string.operator_name) as String
                val operatorImage = v.getTag(R.string.operator_image) as String

                // Codes 1 to 4 open MobileRechargeActivity and 5 to 9 each open their own screen.
                // Any other code leaves intent null.
                when {
                    serviceTypeCode.equals("1") || serviceTypeCode.equals("2") -> intent = Intent(this@OperatorActivity, MobileRechargeActivity::class.java)
                    serviceTypeCode.equals("3") || serviceTypeCode.equals("4") -> intent = Intent(this@OperatorActivity, MobileRechargeActivity::class.java)
                    serviceTypeCode.equals("5") -> intent = Intent(this@OperatorActivity, DTHActivity::class.java)
                    serviceTypeCode.equals("6") -> intent = Intent(this@OperatorActivity, LandlineActivity::class.java)
                    serviceTypeCode.equals("7") -> intent = Intent(this@OperatorActivity, ElectricityActivity::class.java)
                    serviceTypeCode.equals("8") ->
                        intent = Intent(this@OperatorActivity, GasActivity::class.java)
                    serviceTypeCode.equals("9") ->
                        intent = Intent(this@OperatorActivity, InsuranceActivity::class.java)
                }

                // Safe calls add the four extras only when an intent was built.
                intent?.putExtra("OPERATOR_ID", operator)?.
                        putExtra("SERVICE_TYPE_CODE", serviceTypeCode)?.
                        putExtra("OPERATOR_NAME", operatorName)?.
                        putExtra("OPERATOR_IMAGE",operatorImage)

                startActivity(intent)
            }
        }
    }

    /**
     * Builds a tag in the form "android:switcher:<viewPagerId>:<position>". For example, ids 2131
     * and 1 give "android:switcher:2131:1".
     */
    private fun getFragmentTag(viewPagerId: Int, fragmentPosition: Int): String {
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition
    }

    override fun onResume() {
        // The balance is refreshed on every resume, including on return from a payment screen, and
        // this happens before super.onResume.
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // Only balance replies are handled. The response must be a JSON array of objects. Each
        // object whose Status is "0" overwrites the balance text, so the last success wins. Any
        // other status shows its "Error Description" as a toast, and a missing key throws a
        // JSONException to the caller.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            val len = jsonArray.length()
            for (i in 0..len - 1) {
                val jsonResponse = jsonArray.getJSONObject(i)
                if (jsonResponse.getString("Status").equals("0")) {

                    val responseMessage = jsonResponse.optString("Balance")
                    val textview_Balance = findViewById<TextView>(R.id.tv_balance)
                    // The text is the currency prefix resource followed by the raw Balance string,
                    // for example the prefix plus "250.00". optString gives an empty string when
                    // Balance is absent.
                    textview_Balance.text =resources.getString(R.string.Rs) + responseMessage
                } else {
                    val responseError = jsonResponse.getString("Error Description")
                    showToast(responseError)
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

}
