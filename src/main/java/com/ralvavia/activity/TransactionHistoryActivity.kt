/*
 * Shows the user's balance above a five-tab pager of transaction history, with one tab per service
 * type. On create it sets up the screen, asks the base class to refresh the balance and builds the
 * pager. The balance reply comes back through onResponseHandler under GET_BALANCE_REQUEST_CODE. A
 * click on a complaint view opens a ComplaintDialog built from the ids stored as tags on that
 * view.
 */
package com.ralvavia.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View
import com.ralvavia.R
import com.ralvavia.adapter.TransactionHistoryPagerAdapter
import com.ralvavia.dialog.ComplaintDialog
import kotlinx.android.synthetic.main.activity_transaction_history.*
import org.json.JSONArray

class TransactionHistoryActivity : BaseActivity(), View.OnClickListener {

    private lateinit var transactionPagerAdapter: TransactionHistoryPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history)
        setupProgressBar(progressbar)

        setHeader("Transaction History")
        refreshBalance()
        setUpPagerAdapter()
    }


    override fun onClick(v: View?) {
        when {
            // Only clicks on a complaint view are handled. The transaction id and mobile number
            // are read back from tags stored under the complaint and mobile string ids, and each
            // cast throws if its tag is missing or is not a String.
            v!!.id == R.id.iv_complaint -> {
                val transactionId = v.getTag(R.string.complaint) as String
                val requestNumber = v.getTag(R.string.mobile) as String
                val complaintDialog = ComplaintDialog.newInstance(transactionId, requestNumber)
                complaintDialog.show(supportFragmentManager)
            }

        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // Only the balance request is handled here, and replies for any other request code are
        // ignored.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            // Every object in the reply array is handled in order. If several report success, the
            // last balance written stays on screen, and each failure raises its own toast.
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.getJSONObject(i)
                // A Status of "0" marks success, and the balance is shown after the currency
                // string, so a Balance of 250 appears as that prefix followed by 250. getString
                // throws if the key is absent.
                if (json.getString("Status") == "0") {
                    val balance = json.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val errorDescription = json.getString("Error Description")
                    showToast(errorDescription)
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {
    }

    private fun setUpPagerAdapter() {
        transactionPagerAdapter = TransactionHistoryPagerAdapter(supportFragmentManager,
                "TransactionHistoryActivity")
        // The count of 5 must match the five tabs added below, or pages and tabs fall out of step.
        transactionPagerAdapter.setCount(5)
        viewPager.adapter = transactionPagerAdapter

        tabLayout.addTab(tabLayout.newTab().setText("MOBILE"))
        tabLayout.addTab(tabLayout.newTab().setText("MOBILE BILL"))
        tabLayout.addTab(tabLayout.newTab().setText("DTH"))
        tabLayout.addTab(tabLayout.newTab().setText("DATACARD"))
        tabLayout.addTab(tabLayout.newTab().setText("UTILITY BILL"))
        // Using tabCount as the offscreen limit keeps all five pages alive, so switching tabs does
        // not rebuild them.
        viewPager.offscreenPageLimit = tabLayout.tabCount
        // This listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped, so the two stay in sync.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                when (tab.position) {
                    0 -> {
                    }
                    else -> {
                    }
                }
            }

        })

    }
}
