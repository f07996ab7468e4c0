/*
 * Lists services in a RecyclerView, and each row shows a name and an icon taken from two parallel
 * lists at the same position. Each row is reset and then bound every time it is shown. A click on
 * a row goes to the hosting activity, which reads the service name from the row's tag.
 */
package com.ralvavia.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralvavia.R
import kotlinx.android.synthetic.main.item_service.view.*

class ActiveServiceAdapter(private val serviceName: MutableList<String>,
                           private val serviceIcon: MutableList<Int>,
                           ctx: Activity) :
        RecyclerView.Adapter<ActiveServiceAdapter.ViewHolder>() {

    // The count follows serviceName alone, so serviceIcon must have at least as many entries or
    // binding throws IndexOutOfBoundsException.
    override fun getItemCount(): Int {
        return serviceName.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clearing first stops a recycled row from keeping the previous item's icon or text.
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)
        return ViewHolder(itemView)
    }

    // Both lists are appended together so that each name keeps the icon at the same index, and
    // then the whole list is redrawn.
    internal fun addServiceToList(serviceName: List<String>, serviceIcon: List<Int>) {
        this.serviceName.addAll(serviceName)
        this.serviceIcon.addAll(serviceIcon)
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.service_icon.setImageDrawable(null)
            itemView.service_name.text = ""
        }

        fun onBind(position: Int) {
            val serviceName = serviceName[position]

            val serviceIcon = serviceIcon[position]

            inflateData(serviceName, serviceIcon)

            setItemClickListener(serviceName)
        }

        private fun setItemClickListener(serviceName: String) {
            // The row's context is cast to View.OnClickListener, so the adapter works only inside
            // a context that implements it; otherwise the cast throws ClassCastException.
            itemView.ll_list_item.setOnClickListener(itemView.context as View.OnClickListener)
            // The name is stored under the service string id so that the shared click handler can
            // tell which service was chosen.
            itemView.ll_list_item.setTag(R.string.service, serviceName)
        }

        private fun inflateData(serviceName: String, serviceIcon: Int) {
            itemView.service_name.text = serviceName
            itemView.service_icon.setImageResource(serviceIcon)
        }
    }
}
