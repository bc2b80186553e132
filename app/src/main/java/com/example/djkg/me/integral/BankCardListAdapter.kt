/*
 * Shows bank cards with a type label, tail number, logo image and name image. In selection mode,
 * tapping a card makes it the only picked card or unpicks it. Each bean's isClick string holds the
 * pick state ("1" picked, "0" not), and the card's ids are reported to the host activity. The host
 * turns selection mode on and off through setClick, which clears every pick. The activity passed
 * in must implement OnItemClickListener.
 */
package com.example.djkg.me.integral

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.bean.BankCardBean
import com.example.djkg.util.glide.GlideImageUtil

/**
 * @ 银行卡管理列表
 */
class BankCardListAdapter(var data : List<BankCardBean>, var mContext : Activity): RecyclerView.Adapter<BankCardListAdapter.ViewHolder>() {
    /**
     *    @param  fbindId
     *    @param  bindPayerId
     */
    interface OnItemClickListener{
        /**
         * Both values are empty strings when the tapped card was unpicked.
         */
        fun onItemOnClick(fbindId:String , bindPayerId:String)
    }

    private var onItemClickListener:OnItemClickListener?=null

    /**
     * When false, rows get no click listener, so taps do nothing.
     */
    var mClick = false //点击状态

    init {
        // The cast throws ClassCastException if the activity does not implement
        // OnItemClickListener.
        onItemClickListener=mContext as OnItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v=LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_bank_card_item,parent,false)
        return ViewHolder(v)
    }

    /**
     *  是否可点击删除
     */
    fun setClick(click: Boolean) {
        // Changing mode in either direction resets every bean to "0" and redraws, so no old pick
        // carries over.
        this.mClick = click
        for (i in 0 until data.size) {
            data[i].isClick = "0"
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only "1" shows the savings-card label, and every other value shows the credit-card
        // label.
        if(data[position].fcardType.equals("1")){
            holder.abcType?.text = "储蓄卡"
        }else{
            holder.abcType?.text = "信用卡"
        }
        holder.abcNum?.text = data[position].ftailCardId
        // "0" draws the normal background, and any other value draws the picked background.
        if (data[position].isClick == "0") {
            holder.bankCardBg?.setBackgroundResource(R.drawable.bankcard_bg)
        } else {
            holder.bankCardBg?.setBackgroundResource(R.drawable.bankcard_bg_n)
        }
        // The logo and name image paths from picModel are appended to a fixed base URL.
        GlideImageUtil.loadWebImage(mContext ,"https://app.cardservice.example/${data[position].picModel?.flogoUrl}" , holder.abcLogo)
        GlideImageUtil.loadWebImage(mContext ,"https://app.cardservice.example/${data[position].picModel?.fnameUrl}" , holder.abcName)
        if (mClick) {
            // Each bind sets a new listener that captures this position.
            holder.bankCardBg?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(it: View?) {
                    // Tapping the picked card unpicks it and reports empty ids.
                    if (data[position].isClick == "1") {
                        data[position].isClick = "0"
                        onItemClickListener?.onItemOnClick("", "")
                    } else {
                        // Otherwise the tapped card becomes the only pick: with three cards and a
                        // tap on index 1, the flags become "0","1","0" and card 1's fbindId and
                        // fbindPayerId are reported.
                        for (i in 0 until data.size) {
                            if (i == position) {
                                onItemClickListener?.onItemOnClick(data[position].fbindId, data[position].fbindPayerId)
                                data[i].isClick = "1"
                            } else {
                                data[i].isClick = "0"
                            }
                        }
                    }
                    // A full redraw repaints every background, because the previous pick may be on
                    // another row.
                    notifyDataSetChanged()
                }
            })
        } else {
            // 非删除状态下移除复用视图上残留的点击事件
            holder.bankCardBg?.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int = data.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Safe calls skip any view the item layout does not contain.
         */
        var abcLogo = itemView?.findViewById<ImageView>(R.id.abcLogo)  //银行卡logo
        var abcName = itemView?.findViewById<ImageView>(R.id.abcName)
        var abcType = itemView?.findViewById<TextView>(R.id.abcType)  //卡类型
        var abcNum = itemView?.findViewById<TextView>(R.id.abcNum)  //尾号
        var bankCardBg = itemView?.findViewById<RelativeLayout>(R.id.bankCardBg)  //背景图片
    }
}
