/*
 * Shows IntegralJournal entries in a RecyclerView, one row per entry, and shows entries whose
 * fcreattimestr is empty as a spinning footer row. When the given RecyclerView has a
 * LinearLayoutManager, construction adds a scroll listener to it. That listener sets isLoading and
 * calls the registered LoadMoreDataListener. After appending the new data, the caller must call
 * setLoaded so that later scrolls can request more.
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

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

class IntegralAdapter(var data: List<IntegralJournal>,
                      var mContext: Activity,
                      var recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder builds the footer for any
     * code other than VIEW_ITEM.
     */
    private val VIEW_PROG = 1      //表示加载跟多的Item
    private var VIEW_ITEM = 0    //表示正常的Item

    /**
     * Guards against repeat requests: the scroll listener sets it to true just before
     * loadMoreData, and only setLoaded clears it.
     */
    var isLoading: Boolean = false
    private var lastVisibleItemPosition: Int = 0
    private var totalItemCount: Int = 0
    var mMoreDataListener: LoadMoreDataListener? = null

    init {

        // With any other layout manager no listener is added, so loadMoreData is never called.
        if (this.recyclerView.layoutManager is LinearLayoutManager) {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
            /**
             * for the recyclerview add scroll event on this adapter
             */
            this.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalItemCount = linearLayoutManager!!.itemCount
                    lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    // Fires only when the count is a positive multiple of 10 and the last row is
                    // on screen: with 20 items and last visible index 19 it fires, and with 25
                    // items it never does, since a partial page is taken as the end.
                    if (!isLoading && totalItemCount > 0 && totalItemCount % 10 == 0 &&
                            lastVisibleItemPosition + 1 == totalItemCount) {
                        // With no listener set, isLoading stays false, so a later scroll can still
                        // trigger once a listener is registered.
                        if (mMoreDataListener != null) {
                            isLoading = true
                            mMoreDataListener?.loadMoreData()
                        }
                    }
                }

            })
        }
    }

    interface LoadMoreDataListener {
        fun loadMoreData()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ViewHolder) {
            val integral: String
            // famount is the change (fintegral is the record's id). Zero counts as a gain and shows
            // "+0". toPlainString keeps large or small values out of exponent notation.
            if (BigDecimal(data[position].famount).signum() >= 0) {
                integral = "+" + BigDecimal(data[position].famount).toPlainString()
                holder.integralPrice?.setTextColor(mContext.resources.getColor(R.color.appBg))
            } else {
                integral = BigDecimal(data[position].famount).toPlainString()
                holder.integralPrice?.setTextColor(mContext.resources.getColor(R.color.text_gray))
            }
            holder.integralPrice?.text = integral
            holder.integralName?.text = data[position].fremark
            // ftype is used as the key into the labels returned by ListBean's Integral().
            holder.integralType?.text = ListBean.getInstance()!!.Integral()[data[position].ftype]
            val date: Date
            val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:ss")
            // The creation time string is parsed and then printed again with the same pattern.
            date = format.parse(data[position].fcreattimestr)
            holder.integralTime?.text = format.format(date)
        } else if (holder is MyProgressViewHolder) {
            holder.pb.setIndeterminate(true)
        }

    }

    /**
     * An entry with an empty fcreattimestr is the footer placeholder; the caller adds it to or
     * removes it from data, and getItemCount counts it like any other row.
     */
    override fun getItemViewType(position: Int): Int = if (data[position].fcreattimestr.isEmpty()) VIEW_PROG else VIEW_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        val v: View
        var viewHolder: RecyclerView.ViewHolder
        if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.activity_integral_item, parent, false)
            viewHolder = ViewHolder(v)
        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_footer, parent, false)
            viewHolder = MyProgressViewHolder(v)
        }
        return viewHolder
    }

    /**
     * Call this once the loadMoreData result has been applied; until then the scroll listener
     * requests nothing more.
     */
    fun setLoaded() {
        isLoading = false
    }

    override fun getItemCount(): Int = data.size

    fun setOnMoreDataLoadListener(onMoreDataLoadListener: LoadMoreDataListener) {
        mMoreDataListener = onMoreDataLoadListener
    }

    inner class MyProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val pb: ProgressBar = itemView.findViewById(R.id.pb)
    }

    /**
     * The four TextViews are looked up once in the constructor and reused on every bind.
     */
    inner class ViewHolder : RecyclerView.ViewHolder {
        var integralPrice: TextView? = null
        var integralName: TextView? = null
        var integralType: TextView? = null
        var integralTime: TextView? = null

        constructor(itemView: View) : super(itemView) {
            integralPrice = itemView.findViewById(R.id.integralPrice)
            integralName = itemView.findViewById(R.id.integralName)
            integralType = itemView.findViewById(R.id.integralType)
            integralTime = itemView.findViewById(R.id.integralTime)
        }
    }
}
