/*
 * Supplies up to five TransactionHistoryFragment pages to a view pager, one per position 0 to 4.
 * Each page is created with a label, a numeric string and the from value given to the constructor,
 * and the page count comes only from setCount.
 */
package com.ralvavia.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.ralvavia.fragments.TransactionHistoryFragment

class TransactionHistoryPagerAdapter(fragmetnManager: FragmentManager, private var from: String) : FragmentStatePagerAdapter(fragmetnManager) {
    /**
     * Starts at 0, so the pager shows no pages until setCount is called; a count above 5 reaches
     * positions for which getItem returns null.
     */
    private var tabCount: Int = 0

    override fun getItem(position: Int): Fragment? {

        when (position) {
            0 -> return TransactionHistoryFragment.newInstance("mobile", "1", from)
            1 -> return TransactionHistoryFragment.newInstance("mobile bill", "2", from)
            2 -> return TransactionHistoryFragment.newInstance("dth", "5", from)
            3 -> return TransactionHistoryFragment.newInstance("datacard", "3", from)
            4 -> return TransactionHistoryFragment.newInstance("utility biill", "6", from)
        }

        return null
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        this.tabCount = count
    }
}
