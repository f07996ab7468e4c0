/*
 * Shows a two-tab screen whose tab strip and swipeable pager are kept in step in both directions.
 * newInstance packs two strings into the arguments bundle and onCreate reads them back.
 * onCreateView inflates and keeps the root view, and onViewCreated then builds the pager adapter
 * and wires the tabs and listeners, so that setup only runs once the view exists.
 */
package com.ralvavia.fragments

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralvavia.R
import com.ralvavia.adapter.ComplaintsPagerAdapter

/**
 * Bundle keys shared by newInstance and onCreate; both must use the same constant for a value to
 * round-trip.
 */
private const val ARG_PARAM1 = "param1"

private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ComplaintsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ComplaintsFragment : BaseFragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Assigned only in setUpPagerAdapter, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var complaintPagerAdapter: ComplaintsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, and both params then
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Set in onCreateView and read by setUpPagerAdapter, which therefore must not run before the
     * view is inflated.
     */
    private lateinit var mView: View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_complaints, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpPagerAdapter()
    }


    private fun setUpPagerAdapter() {
        // The adapter gets the child fragment manager, the one scoped to this fragment rather than
        // to the activity.
        complaintPagerAdapter = ComplaintsPagerAdapter(childFragmentManager)
        // Two pages, matching the two tabs added below.
        complaintPagerAdapter.setCount(2)

        mView.findViewById<ViewPager>(R.id.complaintViewPager).adapter = complaintPagerAdapter
        mView.findViewById<TabLayout>(R.id.tabLayout).addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Raise Compaint"))
        mView.findViewById<TabLayout>(R.id.tabLayout).addTab(mView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("Compaint Status"))
        // Relies on both tabs being added first: tabCount is 2 here, so both pages stay within the
        // off-screen limit.
        mView.findViewById<ViewPager>(R.id.complaintViewPager).offscreenPageLimit = mView.findViewById<TabLayout>(R.id.tabLayout).tabCount
        // Pager to tabs: a swipe moves the selected tab to the new page.
        mView.findViewById<ViewPager>(R.id.complaintViewPager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mView.findViewById<TabLayout>(R.id.tabLayout)))
        mView.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs to pager: a tap on a tab shows the page at the same index.
                mView.findViewById<ViewPager>(R.id.complaintViewPager).currentItem = tab.position
                if (tab.position == 0) {
                } else if (tab.position == 1) {
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }



    override fun onResponseHandler(response: String, requestCode: Int) {

    }

    override fun onErrorHandler(err: Throwable) {
    }

    companion object {

        /**
         * Lets Java callers write ComplaintsFragment.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ComplaintsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
