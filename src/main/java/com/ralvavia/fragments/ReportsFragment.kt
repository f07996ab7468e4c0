/*
 * Shows a reports menu whose four text entries each open a separate report screen. The factory
 * stores two strings in the fragment arguments and onCreate copies them back into fields.
 * onCreateView inflates the layout and binds the click handlers, so the listeners exist only once
 * the view has been created.
 */
package com.ralvavia.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralvavia.R
import com.ralvavia.activity.DiscountStructureActivity
import com.ralvavia.activity.EarningActivity
import com.ralvavia.activity.TopupHistoryActivity
import com.ralvavia.activity.TransactionHistoryActivity

/**
 * Argument keys shared by newInstance and onCreate, which must use the same keys for the values to
 * round-trip through the Bundle.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ReportsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var mView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are null when the fragment was built without newInstance, and then both
        // fields stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_reports, container, false)
        // Each handler builds an explicit Intent with the host activity as context. The listeners
        // are bound again on every view creation because each inflation produces new views.
        mView.findViewById<TextView>(R.id.tv_earnings).setOnClickListener {
            startActivity(Intent(activity, EarningActivity::class.java))
        }

        mView.findViewById<TextView>(R.id.tv_transaction_history).setOnClickListener {
            startActivity(Intent(activity, TransactionHistoryActivity::class.java))
        }

        mView.findViewById<TextView>(R.id.tv_my_commission).setOnClickListener {
            startActivity(Intent(activity, DiscountStructureActivity::class.java))
        }

        mView.findViewById<TextView>(R.id.top_up).setOnClickListener {
            startActivity(Intent(activity, TopupHistoryActivity::class.java))
        }

        return mView
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ReportsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
