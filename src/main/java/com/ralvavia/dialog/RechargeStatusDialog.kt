/*
 * Shows the outcome of a recharge, listing transaction id, operator, mobile, amount and status.
 * newInstance stores these five strings under the keys param1 to param5, and onCreate reads them
 * into the lateinit fields. onViewCreated copies them into the layout and swaps the status icon
 * for a danger icon when the status is exactly "Failure". The Done button dismisses the dialog and
 * finishes the host activity.
 */
package com.ralvavia.dialog

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ralvavia.R

class RechargeStatusDialog : BaseDialogView() {

    /**
     * The five fields come from param1 to param5, in the same order newInstance writes them.
     * Without arguments they stay uninitialized, and onViewCreated throws.
     */
    lateinit var transID: String
    lateinit var operator: String
    lateinit var mobile: String
    lateinit var amount: String
    lateinit var status: String

    /**
     * show and the Done handler both pass this TAG, so the dialog is shown and dismissed under the
     * same tag.
     */
    private val TAG = "CompliantReversalDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            transID = it.getString("param1")
            operator = it.getString("param2")
            mobile = it.getString("param3")
            amount = it.getString("param4")
            status = it.getString("param5")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_recharge_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The comparison is exact and case-sensitive. "failure" or any other text keeps the
        // layout's default icon.
        if (status.equals("Failure")) {
            val ivStatus = this.view!!.findViewById<ImageView>(R.id.iv_status)
            ivStatus.setImageResource(R.drawable.ic_danger)
        }
        val tvTxnId = this.view!!.findViewById<TextView>(R.id.tv_txn_id)
        // For example, transID "T100" is displayed as "Transaction id : T100".
        tvTxnId.text = "Transaction id : ${transID}"
        val tvOperator = this.view!!.findViewById<TextView>(R.id.tv_operator)
        tvOperator.text = operator
        val tvMobile = this.view!!.findViewById<TextView>(R.id.tv_mobile_no)
        tvMobile.text = mobile
        val tvAmount = this.view!!.findViewById<TextView>(R.id.tv_amount)
        tvAmount.text = amount
        val tvStatus = this.view!!.findViewById<TextView>(R.id.tv_recharge_status)
        tvStatus.text = status
        this.view!!.findViewById<TextView>(R.id.tv_done).setOnClickListener {
            dismissDialog(TAG)
            // Finishing the activity closes the whole screen behind the dialog, not just the
            // dialog.
            activity!!.finish()
        }
    }

    internal fun show(fragmentManager: FragmentManager) {
        super.show(fragmentManager, TAG)
    }

    companion object {

        fun newInstance(txnId: String, operator: String, mobile: String, amount: String, status: String): RechargeStatusDialog {
            val fragment = RechargeStatusDialog()
            val args = Bundle()
            args.putString("param1", txnId)
            args.putString("param2", operator)
            args.putString("param3", mobile)
            args.putString("param4", amount)
            args.putString("param5", status)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both handlers do nothing, and no code in this class calls execute.
     */
    override fun onErrorHandler(err: Throwable) {

    }

    override fun onResponseHandler(response: String, requestCode: Int) {

    }

    /**
     * Requires an attached activity, because activity!! throws when the fragment is detached.
     */
    fun showToast(text: String?) {
        Toast.makeText(activity!!, text, Toast.LENGTH_LONG).show()
    }
}
