/*
 * Home screen of the MainActivity host: a four-column grid of active services plus tiles that open
 * the cash-out screen or show a toast. onCreateView inflates the layout and calls initialize,
 * which casts the host, reads the mobile and password prefs and sets the tile listeners. Every
 * onResume rebuilds the grid from the host's serviceName and serviceIcon lists, so changes to
 * those lists show on the next resume. setUserVisibleHint records visibility state for pager use.
 */
package com.ralvavia.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.activity.CashoutRequestActivity
import com.ralvavia.activity.MainActivity
import com.ralvavia.adapter.ActiveServiceAdapter

import java.util.ArrayList

/**
 * Bundle keys shared by newInstance and onCreate.
 */
private const val ARG_PARAM1 = "param1"

private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class HomeFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Assigned in onCreateView before initialize runs; initialize and setAdapter both look up
     * views through it.
     */
    lateinit var mView: View
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_home, container, false)
        initialize()
        return mView
    }

    /**
     * Set in initialize; onResume comes after onCreateView, so setAdapter finds it set.
     */
    private lateinit var ctx : MainActivity

    private var fragmentOnCreated: Boolean = false
    private var fragmentResume: Boolean = false
    private var fragmentVisible: Boolean = false
    private lateinit var userId: String
    private lateinit var password: String
    private val serviceName = ArrayList<String>()
    private val serviceIcon = ArrayList<Int>()
    private fun initialize() {
        // Throws if the host activity is not a MainActivity.
        ctx = activity as MainActivity
        userId = ctx.getFromPrefs(AppConstant.MOBILE)
        password = ctx.getFromPrefs(AppConstant.PASSWORD)



        // Opens CashoutRequestActivity with the host activity as the context.
        mView.findViewById<LinearLayout>(R.id.ll_money_transfer).setOnClickListener {
            startActivity(Intent(activity,CashoutRequestActivity::class.java))

        }


        mView.findViewById<LinearLayout>(R.id.ll_aeps).setOnClickListener {
            ctx.showToast("Comming Soon")

        }


        mView.findViewById<LinearLayout>(R.id.ll_pancard).setOnClickListener {
            ctx.showToast("Comming Soon")

        }


    }

    /**
     * Visible and resumed sets resume and created; visible before resume sets visible and created;
     * hidden after being shown once clears visible and resume but keeps created; hidden before
     * ever being shown changes nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && isResumed) // fragment is visible and resumed
        {
            fragmentResume = true
            fragmentVisible = false
            fragmentOnCreated = true
        } else if (isVisibleToUser) // fragment is visible but not resumed
        {
            fragmentResume = false
            fragmentVisible = true
            fragmentOnCreated = true
        } else if (fragmentOnCreated && !isVisibleToUser) {
            fragmentVisible = false
            fragmentResume = false
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Fills a four-column grid from the host's service lists; does nothing when the name list is
     * empty.
     */
    internal fun setAdapter() {
        if (ctx.serviceName.size != 0) {
            // The host lists are handed to the adapter, so the adapter shares them rather
            // than copying them.
            val rvListAdapter = ActiveServiceAdapter(ctx.serviceName, ctx.serviceIcon, ctx)
            // Four columns, so for example ten services lay out as rows of 4, 4 and 2.
            val mLayoutManager = GridLayoutManager(ctx, 4)
            mView.findViewById<RecyclerView>(R.id.rv_active_services).layoutManager = mLayoutManager
            mView.findViewById<RecyclerView>(R.id.rv_active_services).itemAnimator = DefaultItemAnimator()
            mView.findViewById<RecyclerView>(R.id.rv_active_services).adapter = rvListAdapter

        }
    }
    override fun onResume() {
        // Runs before super.onResume, and a fresh adapter and layout manager are made on every
        // resume.
        setAdapter()
        super.onResume()
    }
    companion object {
        /**
         * Lets Java callers write HomeFragment.newInstance without going through Companion.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
