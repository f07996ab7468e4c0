/*
 * Shows cashout summary records in a RecyclerView, each row an item_my_team grid of label and
 * value text views named by row and column. The adapter keeps a reference to the mutable list it
 * was given, and addServiceToList appends more records into that same list before redrawing
 * everything. For each bind, clear writes the fixed labels and blanks the values, then onBind
 * copies one record's fields into the value views.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ralvavia.R
import com.ralvavia.pojo.CashoutSummaryPojo

class CashoutSumaryAdapter(private val teamList: MutableList<CashoutSummaryPojo>) : RecyclerView.Adapter<CashoutSumaryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return teamList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_team, parent, false)
        return ViewHolder(view)
    }

    /**
     * The parameter shadows the field, so this.teamList is the adapter's list. The items are added
     * to the caller's original list object, and notifyDataSetChanged rebinds every visible row
     * even when the incoming list is empty.
     */
    internal fun addServiceToList(teamList: List<CashoutSummaryPojo>) {
        this.teamList.addAll(teamList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            // Sets the sixth row's container back to visible on every bind, since a recycled row
            // view keeps whatever visibility it last had.
            itemView.findViewById<LinearLayout>(R.id.ll_6).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_1_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_1_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_2_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_3_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_4_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_4_2).text = ""
            itemView.findViewById<TextView>(R.id.tv_5_1).text = ""
            itemView.findViewById<TextView>(R.id.tv_5_2).text = ""
            // Labels are rewritten on every bind rather than fixed in the layout. Each label pairs
            // with the value view that has the same row and column suffix, for example
            // tv_title_2_2 "Amount : " sits beside tv_2_2.
            itemView.findViewById<TextView>(R.id.tv_title_1_1).text = "Date : "
            itemView.findViewById<TextView>(R.id.tv_title_1_2).text = "Remitter : "
            itemView.findViewById<TextView>(R.id.tv_title_2_1).text = "Previous Balance : "
            itemView.findViewById<TextView>(R.id.tv_title_2_2).text = "Amount : "
            itemView.findViewById<TextView>(R.id.tv_title_3_1).text = "Charge Amount : "
            itemView.findViewById<TextView>(R.id.tv_title_3_2).text = "Balance : "
            itemView.findViewById<TextView>(R.id.tv_title_4_1).text = "Beneficiary : "
            itemView.findViewById<TextView>(R.id.tv_title_4_2).text = "Account : "
            itemView.findViewById<TextView>(R.id.tv_title_5_1).text = "Mode : "
            itemView.findViewById<TextView>(R.id.tv_title_5_2).text = "IFSC : "
            itemView.findViewById<TextView>(R.id.tv_title_6_1).text = "Bank : "
            itemView.findViewById<TextView>(R.id.tv_title_6_2).text = "Status : "
        }

        fun onBind(position: Int) {
            inflateData(teamList[position])
        }

        private fun inflateData(csp: CashoutSummaryPojo) {
            // Values are shown as plain strings with no formatting, in the same row and column
            // order as the labels set in clear.
            itemView.findViewById<TextView>(R.id.tv_1_1).text = csp.AddDate
            itemView.findViewById<TextView>(R.id.tv_1_2).text = csp.RemitterMobile
            itemView.findViewById<TextView>(R.id.tv_2_1).text = csp.PreviousBalance
            itemView.findViewById<TextView>(R.id.tv_2_2).text = csp.Amount
            itemView.findViewById<TextView>(R.id.tv_3_1).text = csp.MemberCharge_amt
            itemView.findViewById<TextView>(R.id.tv_3_2).text = csp.Balance
            itemView.findViewById<TextView>(R.id.tv_4_1).text = csp.Name
            itemView.findViewById<TextView>(R.id.tv_4_2).text = csp.AccountNo
            itemView.findViewById<TextView>(R.id.tv_5_1).text = csp.ModeofPayment
            itemView.findViewById<TextView>(R.id.tv_5_2).text = csp.IFSCCode
            itemView.findViewById<TextView>(R.id.tv_6_1).text = csp.BankName
            itemView.findViewById<TextView>(R.id.tv_6_2).text = csp.txnStatus
        }
    }
}
