/*
 * Supplies the pages for the complaint tabs, creating a RaiseComplaintFragment for position 0 or 1
 * and returning null for any other position.
 */
package com.ralvavia.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.ralvavia.fragments.RaiseComplaintFragment

class ComplaintsPagerAdapter(fragmetnManager: FragmentManager) : FragmentStatePagerAdapter(fragmetnManager) {
    /**
     * Starts at 0, so the pager shows no pages until setCount is called.
     */
    private var tabCount: Int = 0

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return RaiseComplaintFragment.newInstance(0)
            1 -> return RaiseComplaintFragment.newInstance(1)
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
