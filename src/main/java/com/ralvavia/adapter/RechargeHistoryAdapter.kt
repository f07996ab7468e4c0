/*
 * Shows recharge history rows, where a null entry in the list stands for a loading row.
 * getItemViewType maps null to the loading type. onCreateViewHolder inflates the layout for that
 * type, and onBindViewHolder picks its path by the holder's class. Regular rows show the
 * transaction ID, date, narration and an amount that gets a sign and a colour from the transaction
 * status. The list is held by reference, so a caller that appends null and then notifies the
 * adapter gets a loading row at the end.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.ralvavia.R
import com.ralvavia.pojo.RechargeHistoryData
import kotlinx.android.synthetic.main.item_recharge_history.view.*

class RechargeHistoryAdapter(private val teamList: MutableList< RechargeHistoryData ?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // VIEW_TYPE_ITEM starts at 0, and VIEW_TYPE_LOADING is set to 1 once, at construction, from
    // that starting value.
    private var VIEW_TYPE_ITEM: Int = 0
    private val VIEW_TYPE_LOADING: Int = VIEW_TYPE_ITEM + 1

    override fun getItemCount(): Int = teamList.size

    // RecyclerView uses this type to choose which holder class gets created and reused for the
    // position.
    override fun getItemViewType(position: Int): Int {
        return if (teamList[position] == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.clear()
            holder.onBind(position)
        } else if (holder is LoadingViewHolder) {
            showLoadingView(holder, position)
        }
    }

    // Any viewType other than VIEW_TYPE_ITEM gets the loading layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == VIEW_TYPE_ITEM) {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_recharge_history, parent, false)
        ViewHolder(v)
    } else {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
        LoadingViewHolder(v)
    }

    inner class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.tv_txn_id.text = ""
            itemView.tv_txn_date.text = ""
            itemView.tv_txn_amount.text = ""
            itemView.tv_txn_date.text = ""
            itemView.tv_txn_narration.text = ""
        }

        fun onBind(position: Int) {
            // The !! holds because a ViewHolder is only created for VIEW_TYPE_ITEM, and that type
            // is only returned for non-null entries.
            val obj = teamList[position]!!
            // componentN accessors go by position, so this order must match RechargeHistoryData's
            // properties and inflateData's parameter order (two Doubles, then five Strings).
            val amount = obj.component1()
            val balance = obj.component2()
            val date = obj.component3()
            val narration = obj.component4()
            val transID = obj.component5()
            val transactionStatus = obj.component6()
            val transactionType = obj.component7()

            inflateData(amount, balance, date, narration, transID, transactionStatus, transactionType)
        }

        private fun inflateData(amount: Double, balance: Double, date: String, narration: String, transID: String, transactionStatus: String, userid: String) {
            itemView.tv_txn_id.text = transID
            itemView.tv_txn_date.text = date
            itemView.tv_txn_narration.text = narration

            // An empty status or "Cr" counts as a credit: an amount of 50.0 shows as "+ " plus the
            // Rs string, a space and "50.0", in green. Any other status shows the same text with
            // no "+", in red.
            if (transactionStatus.equals("")|| transactionStatus.equals("Cr")){
                itemView.tv_txn_amount.text =  "+ " +itemView.context.getString(R.string.Rs)+ " " +amount
                itemView.tv_txn_amount.setTextColor(itemView.context.resources.getColor(R.color.green))
            } else {
                itemView.tv_txn_amount.text = itemView.context.getString(R.string.Rs) + " " + amount
                itemView.tv_txn_amount.setTextColor(itemView.context.resources.getColor(R.color.red))
            }
        }
    }

    private fun showLoadingView(viewHolder: LoadingViewHolder, position: Int) {
        //ProgressBar would be displayed
    }

    // The progress bar is looked up once, when the holder is created, and reused on every rebind.
    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }
}
