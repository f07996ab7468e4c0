/*
 * Shows operators as rows with a name and a logo loaded from the main server endpoint joined with
 * the operator's image path. Each bound row puts the operator ID, the adapter's service type, the
 * name and the image path on its clickable layout as tags keyed by string resource IDs. Taps go to
 * the row's context, which must be a View.OnClickListener, so one listener can tell which operator
 * was picked from the tapped view. The adapter keeps the list it was given and appends to it in
 * place.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.pojo.OperatorPojo
import com.ralvavia.util.network.ApiEndPoint
import kotlinx.android.synthetic.main.item_operator2.view.*

class OperatorListAdapter(private val list: MutableList<OperatorPojo>, private val serviceType: String) :
        RecyclerView.Adapter<OperatorListAdapter.ViewHolder>() {

    override fun getItemCount(): Int = list.size

    // Clearing first stops a recycled holder from showing the old row's logo and title while the
    // new image loads.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_operator2, parent, false)
        return ViewHolder(v)
    }

    // Appends to the list passed to the constructor, so a caller holding that list sees the new
    // items too; notifyDataSetChanged then rebinds every visible row, not just the added ones.
    internal fun addServiceToList(list: List<OperatorPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.iv_operator_icon.setImageDrawable(null)
            itemView.tv_operator_title.text = ""
        }

        fun onBind(position: Int) {
            val obj = list[position]
            val operatorName = obj.operatorName
            val operatorImage = obj.operatorlogo
            val operatorID = obj.operatorID

            inflateData(operatorName, operatorImage)
            setItemClickListener(operatorID, operatorName, operatorImage)
        }

        private fun setItemClickListener(operatorID: String, operatorName: String, operatorImage: String) {
            // The context comes from the parent passed to onCreateViewHolder; if it does not
            // implement View.OnClickListener, this cast throws on bind.
            itemView.ll_list_item.setOnClickListener(itemView.context as View.OnClickListener)
            // The listener gets the row's data from these tags, e.g. getTag(R.string.operator)
            // gives back operatorID; the keys are resource IDs, which keeps them from clashing
            // with other tags.
            itemView.ll_list_item.setTag(R.string.operator, operatorID)
            itemView.ll_list_item.setTag(R.string.service_type, serviceType)
            itemView.ll_list_item.setTag(R.string.operator_name, operatorName)
            itemView.ll_list_item.setTag(R.string.operator_image, operatorImage)
        }

        private fun inflateData(operatorName: String, operatorImage: String) {
            itemView.tv_operator_title.text = operatorName
            // The URL is plain string concatenation, so operatorlogo must be a path relative to
            // ENDPOINT_SERVER_MAIN.
            itemView.iv_operator_icon.loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN + operatorImage)
        }
    }
}
