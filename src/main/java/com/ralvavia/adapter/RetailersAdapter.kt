/*
 * Lists retailers with a label on each field: name, ID, mobile, balance and shop name. Each row
 * has a transfer button that opens FundTransferDialog for that row's retailer ID and mobile, shown
 * through the host activity's supportFragmentManager. Binding clears the text fields and then
 * fills them from the item at that position. The list and activity are fixed at construction.
 */
package com.ralvavia.adapter

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ralvavia.R
import com.ralvavia.activity.TopupTransferActivity
import com.ralvavia.dialog.FundTransferDialog
import com.ralvavia.pojo.RetailerDetail
import kotlinx.android.synthetic.main.item_retailers.view.*

class RetailersAdapter(private val ctx: TopupTransferActivity?, private val list: MutableList<RetailerDetail>) :
        RecyclerView.Adapter<RetailersAdapter.ViewHolder>() {

    var isBackground: Boolean = false

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.clear()
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_retailers, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {

        fun clear() {
            itemView.tv_reatiler_name.text = ""
            itemView.tv_retailer_id.text = ""
            itemView.tv_retailer_mobile.text = ""
            itemView.tv_retailer_balance.text = ""
            itemView.tv_reatiler_shop.text = ""
        }

        fun onBind(pos: Int) {
            val obj = list[pos]
            // componentN accessors go by position, so this order must match RetailerDetail's
            // properties and inflateData's parameters (balance as Double, then four Strings).
            val balance = obj.component1()
            val id = obj.component2()
            val mobile = obj.component3()
            val name = obj.component4()
            val shopName = obj.component5()

            inflateData(balance, id, mobile, name, shopName)

            // Each bind sets a new listener in place of the old one, and it captures this bind's
            // id and mobile, so a recycled row always opens the dialog for the retailer it shows
            // now.
            itemView.btn_transfer.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // The dialog gets only the ID and mobile; name, shop and balance are not
                    // passed.
                    val fragment = FundTransferDialog.newInstance(id, mobile)
                    // ctx may be null; the cast then throws, so the adapter needs a live activity
                    // for transfers.
                    fragment.show((ctx as AppCompatActivity).supportFragmentManager, "FundTransfer")
                }

                })
        }

        private fun inflateData(balance: Double, id: String, mobile: String, name: String, shopName: String) {
            itemView.tv_reatiler_name.text = "Name:- "+ name
            itemView.tv_retailer_id.text = "ID:- "+id
            itemView.tv_retailer_mobile.text = "Mobile:- "+mobile
            // Double.toString gives the decimal form, e.g. 1500.0 shows as "Balance:- 1500.0".
            itemView.tv_retailer_balance.text = "Balance:- "+ balance.toString()
            itemView.tv_reatiler_shop.text = "Shop Name:- "+shopName
        }
    }
}
