/*
 * Shows EarningPojo entries as rows of date and charges from the item_topup layout. The adapter
 * keeps the caller's mutable list by reference and grows it through addEarningToList. Each bind
 * blanks the row's two text views through clear, then fills them and picks a white or grey
 * background from the holder's layout position.
 */
package com.ralvavia.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralvavia.R
import com.ralvavia.pojo.EarningPojo

class TopupHistoryAdapter(private val list: MutableList<EarningPojo>) : RecyclerView.Adapter<TopupHistoryAdapter.ViewHolder>() {
    /**
     * Shared by every holder of this adapter; inflateData sets it from the layout position before
     * reading it, so the value left from the previous bind does not affect the colour.
     */
    var isBackground: Boolean = false

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topup, parent, false)
        return ViewHolder(view)
    }

    /**
     * Appends to the same list the adapter reads from and redraws all rows, even when the given
     * list is empty.
     */
    internal fun addEarningToList(list: List<EarningPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_date).text = ""
            itemView.findViewById<TextView>(R.id.tv_charges).text = ""
        }

        fun onBind(position: Int) {
            inflateData(list[position].date,
                    list[position].charges)
        }

        private fun inflateData(date: String?, charges: String?) {
            itemView.findViewById<TextView>(R.id.tv_date).text = date
            itemView.findViewById<TextView>(R.id.tv_charges).text = charges

            // Alternate the row background between white and grey, by the row's position
            isBackground = layoutPosition % 2 == 1
            // Odd positions get white and even ones grey: position 3 gives 3 % 2 == 1 and white,
            // position 0 gives grey. The flag is flipped afterwards, but the next bind sets it
            // again from its own position.
            if (isBackground) {
                itemView.findViewById<RelativeLayout>(R.id.rl_earn_item).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
                isBackground = false
            } else {
                itemView.findViewById<RelativeLayout>(R.id.rl_earn_item).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.grey_200))
                isBackground = true
            }
        }
    }
}
