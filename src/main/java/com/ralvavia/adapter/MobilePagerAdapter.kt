/*
 * Supplies the pages of a tabbed pager, each page an OperatorFragment for one service id. The page
 * count is whatever setCount last stored, and it stays 0 until setCount is called. Only services
 * "1" and "3" map a second page, which uses serviceId2.
 */
package com.ralvavia.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.ralvavia.fragments.OperatorFragment

class MobilePagerAdapter(fragmetnManager: FragmentManager, private var serviceId1:String, private var serviceId2:String) : FragmentStatePagerAdapter(fragmetnManager) {
    private var tabCount: Int = 0

    /**
     * For example, serviceId1 "2" with position 1 returns null, since only position 0 is mapped
     * for that service.
     */
    override fun getItem(position: Int): Fragment? {

        var fragment: Fragment? = null
        // Services "1" and "3" have a second tab backed by serviceId2
        if (serviceId1.equals("1") || serviceId1.equals("3")) {
            if (position == 0 ) {
                fragment = OperatorFragment.newInstance(serviceId1)
            } else if (position == 1 ) {
                fragment = OperatorFragment.newInstance(serviceId2)
            }
        }
        else {
            if (position == 0 ) {
                fragment = OperatorFragment.newInstance(serviceId1)
            }
        }
        return fragment
    }

    override fun getCount(): Int {
        return tabCount
    }

    internal fun setCount(count: Int) {
        this.tabCount = count
    }
}
