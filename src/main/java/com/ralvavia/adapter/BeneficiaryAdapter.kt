/*
 * Shows a fixed list of beneficiaries in a RecyclerView, one item_beneficiary row each.
 * onCreateViewHolder inflates a row. onBindViewHolder first blanks the row's four text fields
 * through clear, then onBind fills them from the item at that position and wires up the transfer
 * and delete controls. Clicks go to the hosting context rather than to the adapter, so the adapter
 * keeps no click state, and the read-only list passed in is never changed here.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralvavia.R
import com.ralvavia.pojo.BeneficiaryPojo

class BeneficiaryAdapter(private val list: List<BeneficiaryPojo>) : RecyclerView.Adapter<BeneficiaryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_beneficiary, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_name).text = ""
            itemView.findViewById<TextView>(R.id.tv_account).text = ""
            itemView.findViewById<TextView>(R.id.tv_ifsc).text = ""
            itemView.findViewById<TextView>(R.id.tv_success_time).text = ""
        }

        fun onBind(position: Int) {
            inflateData(list[position].name, list[position].account,
                    list[position].ifsc, list[position].last_success_date)
            setItemClickListener(position)
        }

        // The hosting context handles the clicks; the tag carries the item position.
        private fun setItemClickListener(position: Int) {
            // itemView.context is cast to View.OnClickListener, so whatever context inflated the
            // row must implement it, otherwise the cast throws ClassCastException when the row is
            // bound.
            itemView.findViewById<TextView>(R.id.tv_transfer).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<TextView>(R.id.tv_transfer).setTag(R.string.transfer_position, position)

            itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<ImageView>(R.id.iv_delete).setTag(R.string.transfer_position, position)
        }

        private fun inflateData(name: String, account: String, ifsc: String, successTime: String) {
            itemView.findViewById<TextView>(R.id.tv_name).text = name
            // Each value gets a fixed label prefix: for example, account "1234" shows as "A/c:
            // 1234", and the last_success_date value appears after "Success on ".
            itemView.findViewById<TextView>(R.id.tv_account).text = "A/c: " + account
            itemView.findViewById<TextView>(R.id.tv_ifsc).text = "IFSC: " + ifsc
            itemView.findViewById<TextView>(R.id.tv_success_time).text = "Success on " + successTime
        }
    }
}
