/*
 * Shows one card per bank account from a list of ParentBankDetailPojo objects. Each bind clears
 * all eight text fields of the card and then fills them from the item at that position. The
 * account number is shown twice, once on its own and once in a title line.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralvavia.R
import com.ralvavia.pojo.ParentBankDetailPojo
import kotlinx.android.synthetic.main.item_bank_detail.view.*

class BankDetailAdapter(private val list: MutableList<ParentBankDetailPojo>) :
        RecyclerView.Adapter<BankDetailAdapter.ViewHolder>() {

    var check = false
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clearing before binding keeps a recycled card from showing the previous account's text.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_bank_detail, parent, false)
        return ViewHolder(itemView)
    }

    // New banks are added after the existing ones rather than replacing them, and every card is
    // then redrawn.
    internal fun addBanksToList(list: List<ParentBankDetailPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    // It is an inner class so that it can read the adapter's list by position.
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.tv_bank_name.text = ""
            itemView.tv_account_title_no.text = ""
            itemView.tv_bank_detail.text = ""
            itemView.tv_account_name.text = ""
            itemView.tv_account_no.text = ""
            itemView.tv_account_type.text = ""
            itemView.tv_ifsc_code.text = ""
            itemView.tv_branch_name.text = ""

        }

        fun onBind(position: Int) {

            // Destructuring follows the pojo's component order, not its property names. These
            // eight names must stay in the same order as its first eight components, or values
            // will land in the wrong views.
            val (accountName, email, bankName, bankBranch, accountType, accountNumber, ifscCode, bankDescription) = list[position]
            inflateData(accountName, email, bankName, bankBranch, accountType, accountNumber, ifscCode, bankDescription)
        }

        private fun inflateData(accountName: String, email: String, bankName: String,
                                bankBranch: String, accountType: String, accountNumber: String, ifscCode: String, bankDescription: String) {
            itemView.tv_account_name.text = accountName
            itemView.tv_bank_name.text = bankName
            itemView.tv_branch_name.text = bankBranch
            itemView.tv_account_type.text = accountType
            itemView.tv_account_no.text = accountNumber
            itemView.tv_ifsc_code.text = ifscCode
            itemView.tv_bank_detail.text = bankDescription
            // The title repeats the number after a fixed label, so account number 0012345 shows as
            // ACCOUNT NO: 0012345.
            itemView.tv_account_title_no.text = "ACCOUNT NO: " + accountNumber

        }
    }
}
