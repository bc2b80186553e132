/*
 * Shows bank cards in a RecyclerView with a single-selection mark and reports the chosen card to
 * the hosting Activity. The selection is stored in each bean's isClick string, where "1" means
 * selected. Tapping a row's icon rewrites every item's flag, notifies the Activity about the
 * tapped card, and redraws the list. The Activity passed in must implement OnItemClickListener, or
 * construction fails on the cast.
 */
package com.example.djkg.me.integral

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.bean.BankCardBean
import com.example.djkg.util.glide.GlideImageUtil

class ChooseCardListAdapter(var data: List<BankCardBean>, var mContext: Activity) : RecyclerView.Adapter<ChooseCardListAdapter.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    init {
        // A host that does not implement the interface makes this cast throw ClassCastException.
        onItemClickListener = mContext as OnItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.choose_card_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The label is the bank name with the card tail in parentheses, so bank "X" with tail
        // "1234" shows "X(1234)".
        holder.ccliName?.text=data[position].fbankName+"("+data[position].ftailCardId+")"
        if(data[position].isClick=="1"){
            holder.ccliIsClick?.setImageResource(R.mipmap.cart_btn_selected_s)
        }else{
            holder.ccliIsClick?.setImageResource(R.mipmap.cart_btn_selected_n)
        }
        GlideImageUtil.loadWebImage(mContext, "https://app.cardshop.example/" + data[position].picModel?.flogoUrl, holder.ccliLogo)
        // single selection: mark the tapped card and clear all others
        holder.ccliIsClick?.setOnClickListener { v ->
            for (i in data!!.indices) {
                // position is the one captured at bind time. notifyDataSetChanged rebinds every
                // row, so these captured positions stay current.
                if (i == position) {
                    data!![i].isClick="1"
                    if (onItemClickListener != null) {
                        onItemClickListener!!.onItemOnClick(data!![i].fbindId,data!![i].fphone)
                    } }else {
                    data!![i].isClick="0"
                }
            }
            // A full refresh is needed because the previously selected row, which may be anywhere
            // in the list, must also switch its image.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ccliLogo: ImageView?
        var ccliName: TextView?
        var ccliIsClick: ImageView?

        init {
            ccliLogo = itemView.findViewById(R.id.ccliLogo)
            ccliName=itemView.findViewById(R.id.ccliName)
            ccliIsClick=itemView.findViewById(R.id.ccliIsClick)
        }
    }

    /**
     * Receives the tapped card's bind id and phone.
     */
    interface OnItemClickListener {
        fun onItemOnClick(bankCardBindId: String,phone: String)
    }
}
