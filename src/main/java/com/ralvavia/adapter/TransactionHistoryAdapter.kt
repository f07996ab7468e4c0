/*
 * Shows transaction history rows with number, transaction id, time, amount, status icons and an
 * operator icon loaded from a URL. onBindViewHolder resets the recycled row through clear, then
 * onBind reads the TransactionHistoryPojo at that position, fills the views in inflateData and
 * wires the complaint icon in setItemClickListener. Clicks on that icon go to the hosting context,
 * which receives the icon view carrying the transaction id and number as tags. addHistoryToList
 * appends to the list passed to the constructor.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.pojo.TransactionHistoryPojo

class TransactionHistoryAdapter(private val list: MutableList<TransactionHistoryPojo>) : RecyclerView.Adapter<TransactionHistoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Resets the text, status icons and operator icon of the recycled row before the new item
        // is bound.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trans_history, parent, false)
        return ViewHolder(view)
    }

    /**
     * Grows the caller's list in place, so the adapter and whoever built it see the same entries;
     * notifyDataSetChanged redraws all rows, including when the new list is empty.
     */
    internal fun addHistoryToList(list: List<TransactionHistoryPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * All four status icons are hidden here because inflateData only ever makes icons visible,
         * so a recycled row that showed the alert icon would otherwise keep it next to a new
         * item's success icon.
         */
        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_no).text = ""
            itemView.findViewById<TextView>(R.id.tv_txn_id).text = ""
            itemView.findViewById<TextView>(R.id.tv_time).text = ""
            itemView.findViewById<TextView>(R.id.tv_amount).text = ""
            itemView.findViewById<ImageView>(R.id.iv_operator_icon).setImageDrawable(null)
            itemView.findViewById<ImageView>(R.id.iv_success).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_alert).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_complaint_success).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.iv_complaint).visibility = View.GONE
        }

        fun onBind(position: Int) {
            val id = list[position].id
            val no = list[position].no
            val txn_id = list[position].txn_id
            inflateData(id, no, txn_id,
                    list[position].time,
                    list[position].amount,
                    list[position].status,
                    list[position].complaint_status,
                    list[position].operator_icon)
            // Runs on every bind so the complaint icon's tags hold the current item's values
            // rather than those of the row's previous item.
            setItemClickListener(txn_id, no)
        }

        private fun setItemClickListener(txnId: String?, no: String?) {
            // The host context must implement View.OnClickListener, or this cast throws
            // ClassCastException; the listener is set even when the icon stays hidden.
            itemView.findViewById<ImageView>(R.id.iv_complaint).setOnClickListener(itemView.context as View.OnClickListener)
            // Tags keyed by the string resource ids complaint and mobile carry the transaction id
            // and number to whatever handles the click on this icon view.
            itemView.findViewById<ImageView>(R.id.iv_complaint).setTag(R.string.complaint, txnId)
            itemView.findViewById<ImageView>(R.id.iv_complaint).setTag(R.string.mobile, no)
        }

        private fun inflateData(id: String?, no: String?, txnId: String?, time: String?, amount: String?, status: String, compaliantStatus: String, operatorIcon: String?) {
            itemView.findViewById<TextView>(R.id.tv_no).text = no
            itemView.findViewById<TextView>(R.id.tv_txn_id).text = txnId
            itemView.findViewById<TextView>(R.id.tv_time).text = time
            itemView.findViewById<TextView>(R.id.tv_amount).text = "Rs. " + amount
            // Status values are compared exactly, case included. Success and Pending show the
            // success icon, Failed shows the alert icon, and other values show no icon.
            if (status == "Success") {
                itemView.findViewById<ImageView>(R.id.iv_success).visibility = View.VISIBLE
                // Complaint status matters only for successful transactions: NoComplaints shows
                // the tappable complaint icon, Requested and Under Process show the alert icon,
                // Reported shows the complaint success icon, and any other value adds no icon.
                if (compaliantStatus == "NoComplaints") {
                    itemView.findViewById<ImageView>(R.id.iv_complaint).visibility = View.VISIBLE
                } else if (compaliantStatus == "Requested") {
                    itemView.findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
                } else if (compaliantStatus == "Reported") {
                    itemView.findViewById<ImageView>(R.id.iv_complaint_success).visibility = View.VISIBLE
                } else if (compaliantStatus == "Under Process") {
                    itemView.findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
                }

            } else if (status == "Failed") {
                itemView.findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
            } else if (status == "Pending") {
                itemView.findViewById<ImageView>(R.id.iv_success).visibility = View.VISIBLE
            }

            // The image address is the company_url string resource with operatorIcon appended as
            // given.
            itemView.findViewById<ImageView>(R.id.iv_operator_icon).loadImage(itemView.context.getString(R.string.company_url) + operatorIcon)
        }
    }
}
