/*
 * Shows discount-structure rows in a RecyclerView, one row per DiscountStructurePojo in the list
 * passed to the constructor, which the adapter keeps and appends to. Each bind first blanks the
 * row's operator and discount text, then writes the service type, operator name and commission of
 * the entry at that position. addHistoryToList adds a batch and redraws every row.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ralvavia.R
import com.ralvavia.pojo.DiscountStructurePojo

class DiscountHistoryAdapter internal constructor(private val list: MutableList<DiscountStructurePojo>) : RecyclerView.Adapter<DiscountHistoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DiscountHistoryAdapter.ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscountHistoryAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_discount_structure, parent, false)
        return ViewHolder(v)
    }

    /**
     * Appends rather than replaces, so passing the same batch twice shows each entry twice;
     * notifyDataSetChanged makes RecyclerView rebind all visible rows.
     */
    internal fun addHistoryToList(list: MutableList<DiscountStructurePojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_operator_name).text=""
            itemView.findViewById<TextView>(R.id.tv_discount_structure).text=""
        }

        fun onBind(position: Int) {
            inflateData(list[position].serviceTypeName, list[position].operatorName, list[position].commission)
        }

        private fun inflateData(service:String, operator: String, discount: String) {
            itemView.findViewById<TextView>(R.id.tv_service_type).text = service
            itemView.findViewById<TextView>(R.id.tv_operator_name).text = operator
            itemView.findViewById<TextView>(R.id.tv_discount_structure).text = discount
        }
    }
}
