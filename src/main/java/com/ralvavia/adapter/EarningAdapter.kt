/*
 * Lists earnings in a RecyclerView, one row per EarningPojo, showing date, sales and charges as
 * text and shading the rows in alternating colours. The adapter keeps the constructor's list, and
 * addEarningToList appends batches to it and redraws every row. Each bind blanks the three text
 * fields and fills them from the entry at that position. It then wires the row to the hosting
 * context's click handler and stores the date on the row as a tag.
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

class EarningAdapter internal constructor(private val list: MutableList<EarningPojo>) : RecyclerView.Adapter<EarningAdapter.ViewHolder>() {

    // Toggled on every bind to alternate the row background
    var check: Boolean = false


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: EarningAdapter.ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EarningAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_earnings, parent, false)
        return ViewHolder(v)
    }

    /**
     * Appends to the held list, so duplicates in a batch, or repeated calls with the same batch,
     * show up as repeated rows.
     */
    internal fun addEarningToList(list: MutableList<EarningPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.findViewById<TextView>(R.id.tv_date).text=""
            itemView.findViewById<TextView>(R.id.tv_sales).text=""
            itemView.findViewById<TextView>(R.id.tv_charges).text=""

        }

        fun onBind(position: Int) {
            val date=list[position].date
            val sale=list[position].sales
            val charges=list[position].charges
            inflateData(date, sale, charges )
            // Runs on every bind, so a recycled row's tag is replaced with the date of the entry
            // it now shows.
            setItemClickListener(date)
        }
        // The hosting context handles clicks; the date is passed via the view tag
        private fun setItemClickListener(date: String){
            // The hosting context must implement View.OnClickListener, or this cast throws
            // ClassCastException as soon as a row is bound.
            itemView.findViewById<RelativeLayout>(R.id.rl_earn_item).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<RelativeLayout>(R.id.rl_earn_item).setTag(R.string.earning,date)
        }

        private fun inflateData( date: String, sale: String, charges: String) {
            itemView.findViewById<TextView>(R.id.tv_date).setText(date)
            itemView.findViewById<TextView>(R.id.tv_sales).setText(sale)
            itemView.findViewById<TextView>(R.id.tv_charges).setText(charges)
            // The colour follows the row's position, even rows grey and odd rows white, however
            // often and in whatever order the rows are bound.
            check = layoutPosition % 2 == 1
            if(check){
                itemView.findViewById<RelativeLayout>(R.id.rl_earn_item).setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.white))
                check=false
            }else{
                itemView.findViewById<RelativeLayout>(R.id.rl_earn_item).setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.grey_200))
                check=true
            }
        }
    }
}
