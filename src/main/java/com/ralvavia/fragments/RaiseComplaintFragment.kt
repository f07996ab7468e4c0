/*
 * Hosts a five-tab pager with the tabs MOBILE, MOBILE BILL, DTH, DATACARD and UTILITY BILL, and
 * opens a complaint dialog when a cv_others view is clicked. onViewCreated builds the pager
 * adapter and tabs once the layout exists, and two listeners keep the selected tab and the visible
 * page in step. setUserVisibleHint records whether the fragment became visible before or after it
 * resumed.
 */
package com.ralvavia.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralvavia.R
import com.ralvavia.adapter.TransactionHistoryPagerAdapter
import com.ralvavia.dialog.ComplaintDialog

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"

class RaiseComplaintFragment : Fragment(), View.OnClickListener {
    /**
     * Only clicks on cv_others are handled. That view must carry String tags under
     * R.string.complaint and R.string.mobile, otherwise the casts throw; the two tags become the
     * dialog's arguments.
     */
    override fun onClick(v: View?) {
        if(v!!.id==R.id.cv_others){
            val name=v.getTag(R.string.complaint) as String
            val no=v.getTag(R.string.mobile) as String
                val complaintDialog=ComplaintDialog.newInstance(name, no)
                complaintDialog.show(childFragmentManager)
        }
    }

    private lateinit var transactionPagerAdapter:TransactionHistoryPagerAdapter
    /**
     * Defaults to 0 when no arguments were supplied.
     */
    private var param1 :Int=0
    private lateinit var mView:View
    private var fragmentResume = false
    private var fragmentVisible = false
    private var fragmentOnCreated = false


    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
                RaiseComplaintFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView=inflater.inflate(R.layout.fragment_raise_complaint,container,false)

        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setUpPagerAdapter looks up views inside mView, so it runs only after onCreateView has
        // assigned it.
        setUpPagerAdapter()
    }

    /**
     * With isVisibleToUser true and the fragment resumed, only fragmentResume is set; with
     * isVisibleToUser true before resuming, only fragmentVisible is set. Both record
     * fragmentOnCreated. Becoming hidden clears both flags, but only after the fragment has once
     * been visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && isResumed) {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
        } else if (isVisibleToUser) {

            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        } else if (!isVisibleToUser && fragmentOnCreated) {
            fragmentVisible = false
            fragmentResume = false
        }
    }


    private fun setUpPagerAdapter(){
        transactionPagerAdapter= TransactionHistoryPagerAdapter(childFragmentManager,"MainActivity")
        // The count of 5 matches the five tabs added below.
        transactionPagerAdapter.setCount(5)
        mView.findViewById<ViewPager>(R.id.viewPager)!!.adapter=transactionPagerAdapter

        mView.findViewById<TabLayout>(R.id.tabLayout)!!.addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("MOBILE"))
        mView.findViewById<TabLayout>(R.id.tabLayout).addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("MOBILE BILL"))
        mView.findViewById<TabLayout>(R.id.tabLayout).addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("DTH"))
        mView.findViewById<TabLayout>(R.id.tabLayout).addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("DATACARD"))
        mView.findViewById<TabLayout>(R.id.tabLayout).addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("UTILITY BILL"))

        // The page limit equals tabCount (5 here), so every page is kept alive rather than
        // recreated on swipes.
        mView.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit=mView.findViewById<TabLayout>(R.id.tabLayout).tabCount
        // Swiping the pager moves the tab indicator, while the tab listener below moves the pager
        // on taps; together they keep both in sync.
        mView.findViewById<ViewPager?>(R.id.viewPager)!!.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(mView.findViewById<TabLayout>(R.id.tabLayout)))
        mView.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
            override fun onTabSelected(tab: TabLayout.Tab) {
                mView.findViewById<ViewPager>(R.id.viewPager).currentItem = tab.position

                if(tab.position!=0){
                    tab.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })


    }


}
