/*
 * Binds balance journal entries to RecyclerView rows, shows a progress footer for placeholder
 * entries and triggers paging when the list is scrolled to its end. The constructor installs a
 * scroll listener only when the RecyclerView already has a LinearLayoutManager. On each scroll it
 * checks the item count and last visible position, then calls the listener set by
 * setOnMoreDataLoadListener. isLoading keeps it from firing again until the owner calls setLoaded.
 * data is only read here; the owner changes it and calls notifyDataSetChanged.
 */
package com.example.djkg.me.integral

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.bean.IntegralJournal
import com.example.djkg.bean.ListBean
import com.example.djkg.util.GetResourcesUtil

import java.math.BigDecimal
import java.text.SimpleDateFormat

/**
 * data is held by reference, so rows appear only after the caller changes the list and notifies.
 */
class RemainderListAdapter(var data: List<IntegralJournal>, var mContext: Activity, var recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var VIEW_ITEM = 0
    private val VIEW_PROG = 1
    /**
     * True from the moment paging fires until setLoaded is called.
     */
    var isLoading: Boolean = false

    private var totalItemCount: Int = 0
    private var lastVisibleItemPosition: Int = 0
    var mMoreDataListener: LoadMoreDataListener? = null

    init {
        // Without a LinearLayoutManager no listener is added and the list never asks for more.
        if (recyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalItemCount = linearLayoutManager.itemCount
                    lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    // Fires only when the count is a multiple of 10 and the last row is visible:
                    // with 20 rows and position 19 visible it fires, but with 25 rows it never
                    // fires. While a page loads, the extra placeholder row makes the count 21, so
                    // it cannot fire again.
                    if (!isLoading && totalItemCount > 0 && totalItemCount % 10 == 0 && lastVisibleItemPosition + 1 == totalItemCount && mMoreDataListener != null) {
                        // Set before the callback so scroll events during the request do not start
                        // a second request.
                        isLoading = true
                        mMoreDataListener?.loadMoreData()
                    }
                }
            })
        }
    }

    fun setOnMoreDataLoadListener(onMoreDataLoadListener: LoadMoreDataListener) {
        mMoreDataListener = onMoreDataLoadListener
    }

    // entries without a creation time are loading placeholders
    override fun getItemViewType(position: Int): Int {
        return if (data[position].fcreateTime.isEmpty()) VIEW_PROG else VIEW_ITEM
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View
        val viewHolder: RecyclerView.ViewHolder
        // A view type other than VIEW_ITEM gets the footer layout with a progress bar.
        if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.activity_remainder_item, parent, false)
            viewHolder = ViewHolder(v)

        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_footer, parent, false)
            viewHolder = MyProgressViewHolder(v)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            var integral = ""

            // The float value is used only for the sign, and a zero amount gets a "+". The shown
            // text is built with BigDecimal from the same value.
            if (data[position].famount.toFloat() >= 0) {
                integral = "+" + BigDecimal(data[position].famount).toPlainString()
                holder.remaindPrice?.setTextColor(GetResourcesUtil.getColor(mContext, R.color.appBg))
            } else {
                integral = BigDecimal(data[position].famount).toPlainString()
                holder.remaindPrice?.setTextColor(GetResourcesUtil.getColor(mContext, R.color.appBg))
            }
            holder.remaindPrice?.text = integral
            // ftype indexes the same label list the activity's popup menu shows.
            holder.remaindName?.text = ListBean.getInstance()!!.RemainderList()[data[position].ftype]
            val date = SimpleDateFormat("yyyy-MM-dd HH:ss")
            // The stored time string is parsed, then formatted again with the same pattern.
            holder.remaindTime?.text = date.format(date.parse(data[position].fcreateTime))

        } else if (holder is MyProgressViewHolder) {
            holder.pb.isIndeterminate = true
        }

    }

    /**
     * Called by the activity after it appends a page, which reopens the scroll trigger.
     */
    fun setLoaded() {
        isLoading = false
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var remaindPrice: TextView? = itemView.findViewById(R.id.remaindPrice)
        var remaindName: TextView? = itemView.findViewById(R.id.remaindName)
        var remaindTime: TextView? = itemView.findViewById(R.id.remaindTime)
    }

    inner class MyProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val pb: ProgressBar = itemView.findViewById(R.id.pb)
    }

    interface LoadMoreDataListener {
        fun loadMoreData()
    }
}
