/*
 * Shows a list of bank names and reports the tapped row's bank name and bank code back to the
 * hosting activity. The activity passed in is also the click listener, so it must implement
 * OnItemClickListener. Rows read the shared data list directly, so the owner of that list must
 * notify the adapter after changing it.
 */
package com.example.djkg.me.integral

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.bean.BankCardBean

/**
 * @ 银行列表
 */
class AddCardAdapter(var data : ArrayList<BankCardBean>, var mContext :Activity ): RecyclerView.Adapter<AddCardAdapter.ViewHolder>() {
    /**
     *    @param  fbankName 银行卡名称
     *    @param  fcmBankCode 银行code
     */
    interface OnItemClickListener{
        /**
         * Receives the bound row's bank name and code, taken straight from its BankCardBean.
         */
        fun onItemOnClick(fbankName:String , fcmBankCode:String )
    }

    private var onItemClickListener:OnItemClickListener?=null

    init {
        // The cast throws ClassCastException at construction if the activity does not implement
        // OnItemClickListener.
        onItemClickListener = mContext as OnItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v=LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_add_card_item,parent,false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.aaciName?.text =data.get(position).fbankName

        holder.aaciLayout?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View) {
                // The listener reads the bean at the position captured when the row was bound, not
                // at click time.
                onItemClickListener?.onItemOnClick(data.get(position).fbankName, data.get(position).fcmBankCode)
            }
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Safe calls let binding skip a view if the inflated layout lacks that id.
         */
        var aaciName = itemView?.findViewById<TextView>(R.id.aaciName) //银行名称
        var aaciLayout = itemView?.findViewById<LinearLayout>(R.id.aaciLayout) //点击

    }
}
