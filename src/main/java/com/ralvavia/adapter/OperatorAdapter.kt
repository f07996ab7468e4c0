/*
 * Lists the operators of one service type in a RecyclerView, showing each OperatorPojo's name and
 * a logo loaded from the server. The adapter keeps the constructor's list, and addServiceToList
 * appends batches to it and redraws all rows. Each bind clears the icon and title and fills them
 * from the entry at that position. It then attaches the hosting context's click handler and stores
 * the operator id, service type, name and logo path as tags keyed by string resource ids, so the
 * handler can read them from the clicked view.
 */
package com.ralvavia.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brarenix.util.extension.loadImage
import com.ralvavia.R
import com.ralvavia.pojo.OperatorPojo
import com.ralvavia.util.network.ApiEndPoint

class OperatorAdapter internal constructor(private val list: MutableList<OperatorPojo>, private val serviceType:String) : RecyclerView.Adapter<OperatorAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: OperatorAdapter.ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperatorAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_operator, parent, false)
        return ViewHolder(v)
    }

    internal fun addServiceToList(list: MutableList<OperatorPojo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun clear() {
            itemView.findViewById<ImageView>(R.id.iv_operator_icon).setImageDrawable(null)
            itemView.findViewById<TextView>(R.id.tv_operator_title).text=""
        }

        fun onBind(position: Int) {
            val operatorName=list[position].operatorName
            val operatorImage=list[position].operatorlogo
            val operatorId=list[position].operatorID
            inflateData(operatorName, operatorImage)
            setItemClickListener(operatorId,operatorName, operatorImage)
        }
        // The hosting context handles clicks; operator details are passed via view tags
        private fun setItemClickListener(operatorId: String,name: String, image: String){
            // Needs the hosting context to implement View.OnClickListener, or this cast throws
            // ClassCastException while binding.
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setOnClickListener(itemView.context as View.OnClickListener)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.operator,operatorId)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.service_type,serviceType)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.operator_name,name)
            itemView.findViewById<LinearLayout>(R.id.ll_list_item).setTag(R.string.operator_image,image)
        }

        private fun inflateData(name: String, image: String) {
            itemView.findViewById<TextView>(R.id.tv_operator_title).setText(name)
            // The logo value is a path appended directly to ENDPOINT_SERVER_MAIN, so it must not
            // repeat the server part; the same relative path is what goes into the operator_image
            // tag.
            itemView.findViewById<ImageView>(R.id.iv_operator_icon).loadImage(ApiEndPoint.ENDPOINT_SERVER_MAIN+image)
        }
    }
}
