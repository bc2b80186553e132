/*
 * Lists sub-accounts in a RecyclerView whose rows are SlidingButtonView items that can slide open
 * to show a delete button. The adapter registers itself with every row's SlidingButtonView,
 * remembers the one menu reported open, and closes it when a different row is touched or any row
 * is rebound. Row taps and delete taps are forwarded to the hosting Activity, which must implement
 * OnItemClickListener.
 */
package com.example.djkg.shopcart.fragment

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.bean.User
import com.example.djkg.widget.SlidingButtonView

class SubAccountAdapter(var data:List<User>, var mContext:Activity):RecyclerView.Adapter<SubAccountAdapter.ViewHolder>(),SlidingButtonView.IonSlidingButtonListener{
    private var mMenu: SlidingButtonView? = null
    private var onItemClickListener:OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClick(position: Int)
        fun onItemDelete(id: String)
    }
    init {
        // Because of this cast, building the adapter with an Activity that does not implement
        // OnItemClickListener fails immediately.
        this.onItemClickListener = mContext as OnItemClickListener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubAccountAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.activity_subaccount_item,parent,false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: SubAccountAdapter.ViewHolder, position: Int) {
        closeMenu()
        val lp = holder.asiRl.layoutParams
        // Stretches the row content to the full display width; the existing params object is
        // changed in place rather than replaced.
        lp.width = mContext.windowManager.defaultDisplay.width
        holder.asiName.text = data[position].fname
        holder.asiPhone.text = data[position].fphone
        // Badges follow permissionIds: two entries show both, a single 1 shows only the order
        // badge, a single other value such as 2 shows only the exchange badge, and an empty list
        // or more than two entries hides both.
        if (data[position].permissionIds.size == 2){
            holder.asiOrderTv.visibility = View.VISIBLE
            holder.asiExchangeTv.visibility = View.VISIBLE
        }else if (data[position].permissionIds.size == 1){
            if(data[position].permissionIds[0] == 1){
                holder.asiOrderTv.visibility = View.VISIBLE
                holder.asiExchangeTv.visibility = View.GONE
            }else{
                holder.asiExchangeTv.visibility = View.VISIBLE
                holder.asiOrderTv.visibility = View.GONE
            }
        }else{
            holder.asiOrderTv.visibility = View.GONE
            holder.asiExchangeTv.visibility = View.GONE
        }
        // Both listeners capture the position from bind time, so a delete tap reports the fid of
        // the row as it was bound.
        holder.tvDelete.setOnClickListener{
            onItemClickListener?.onItemDelete(data[position].fid)
        }
        holder.asiRl.setOnClickListener {
            onItemClickListener?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onMenuIsOpen(view: View) {
        mMenu = view as SlidingButtonView
    }

    override fun onDownOrMove(slidingButtonView: SlidingButtonView) {
        // Closes the previously opened menu when a different row starts being pressed or dragged,
        // so only one tracked menu stays open.
        if(menuIsOpen()!! && mMenu != slidingButtonView){
            closeMenu()
        }
    }

    fun closeMenu(){
        if (mMenu != null){
            mMenu?.closeMenu()
            mMenu = null
        }
    }

    fun menuIsOpen():Boolean?{
        if (mMenu != null){
            return true
        }
        return false
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var asiName: TextView =itemView.findViewById(R.id.asiName)
        var asiPhone: TextView =itemView.findViewById(R.id.asiPhone)
        var tvDelete: TextView =itemView.findViewById(R.id.asi_tv_delete)
        var asiOrderTv: TextView =itemView.findViewById(R.id.asiOrderTv)
        var asiExchangeTv: TextView =itemView.findViewById(R.id.asiExchangeTv)
        var asiRl: RelativeLayout =itemView.findViewById(R.id.asiRl)
       /**
        * The item root must be a SlidingButtonView, otherwise this cast fails when the holder is
        * created.
        */
       init {
          (itemView as SlidingButtonView).setSlidingButtonListener(this@SubAccountAdapter)
        }
    }
}
