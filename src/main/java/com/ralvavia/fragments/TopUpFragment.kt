/*
 * Shows a top-up menu whose entries open the top-up request, bank detail and top-up transfer
 * screens. onCreateView inflates the layout, casts the host to MainActivity and binds the
 * handlers. It then hides the transfer entry when the stored USER_ID begins with "RT". The check
 * runs on every view creation, so it follows whatever ID is in preferences at that moment.
 */
package com.ralvavia.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarenix.util.AppConstant
import com.ralvavia.R
import com.ralvavia.activity.BankDetailActivity
import com.ralvavia.activity.MainActivity
import com.ralvavia.activity.TopUpRequestActivity
import com.ralvavia.activity.TopupTransferActivity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TopUpFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    private lateinit var mView: View
    private lateinit var ctx: MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        mView = inflater.inflate(R.layout.fragment_top_up, container, false)
        // ctx is assigned here rather than in onViewCreated because the preference check below
        // needs it before the view is returned. The cast throws ClassCastException if the host is
        // not MainActivity.
        ctx=  activity as MainActivity

        mView.findViewById<TextView>(R.id.tv_online_balance).setOnClickListener {
            // Clicking the online balance does nothing
        }

        mView.findViewById<TextView>(R.id.tv_request_topup).setOnClickListener {
            startActivity(Intent(activity, TopUpRequestActivity::class.java))
        }
        mView.findViewById<TextView>(R.id.tv_bank_detail).setOnClickListener {
            startActivity(Intent(activity, BankDetailActivity::class.java))
        }

        mView.findViewById<TextView>(R.id.tv_topup_transfer).setOnClickListener {
            startActivity(Intent(activity, TopupTransferActivity::class.java))
        }
        // The transfer listener stays attached, but a view set to GONE cannot be tapped and takes
        // no layout space.
        if(ctx.getFromPrefs(AppConstant.USER_ID).startsWith("RT")){
            mView.findViewById<TextView>(R.id.tv_topup_transfer).visibility=View.GONE
        }
        return mView
    }





    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TopUpFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
