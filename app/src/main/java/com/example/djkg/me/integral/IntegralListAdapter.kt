/*
 * Binds a list of integral-mall goods to a RecyclerView. Each good shows as a card with its buyer
 * count, name, price, deductible points and image, and any entry whose goodId is empty shows as a
 * progress footer instead. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. The init block attaches a scroll listener to the
 * given RecyclerView that calls the registered LoadMoreDataListener when the last row comes into
 * view, and isLoading blocks repeat calls until setLoaded clears it. Tapping a card opens the
 * detail screen for that good.
 */
package com.example.djkg.me.integral

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseView
import com.example.djkg.bean.IntegralIndexBeans.IntegralIndexBean
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.util.GetBigDecimal
import com.example.djkg.util.glide.GlideImageUtil

import java.math.BigDecimal

class IntegralListAdapter(var data: List<IntegralIndexBean>,
                          var mContext: Activity,var recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Updated on every scroll from the layout manager and read only by the load-more check in the
     * init block.
     */
    private var lastVisibleItemPosition: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder builds a card only for VIEW_ITEM
     * and a footer for every other value.
     */
    private var VIEW_ITEM = 0
    private val VIEW_PROG = 1
    /**
     * Set true just before loadMoreData is called and reset only by setLoaded, so the caller must
     * call setLoaded after each load or no further page is requested.
     */
    var isLoading:Boolean = false
    var mMoreDataListener: LoadMoreDataListener ? = null


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ViewHolder){
            // Counts above 10000 are shown in units of 万 with one decimal, cut down rather than
            // rounded: 12345 gives 1.2345, shown as "1.2万人购买". Exactly 10000 takes the else branch
            // and prints "10000人购买".
            if (data.get(position).actualAmount > 10000 ){
                val f = BigDecimal(data.get(position).actualAmount.toDouble() / 10000 ).setScale(1, BigDecimal.ROUND_DOWN).toString()
                holder.iciCount?.setText(f+"万人购买")
            }else{
                holder.iciCount?.setText(data.get(position).actualAmount.toString()+"人购买")
            }

            holder.iciName?.setText(data.get(position).goodName)
            // Tests whether the price has no cents. 25.0 gives 2500 == 2500, while 25.5 gives 2550
            // != 2500. A fraction below half a cent also counts as whole.
            if (Math.round(data.get(position).minProPrice*100).toInt() == data.get(position).minProPrice.toInt()*100){
                // A whole price drops its decimals, so 25.0 shows as "¥25".
                holder.iciPrice?.setText("¥"+data.get(position).minProPrice.toInt().toString())
            }else{
                //表示屏幕分辨率
                val manager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val outMetrics = DisplayMetrics()
                manager.defaultDisplay.getMetrics(outMetrics)
                //屏幕宽
                val windowWidth = outMetrics.widthPixels
                //屏幕高
                val windowHeight = outMetrics.heightPixels
                // The scale is the smaller of the width and height ratios, so a 1080x1920 screen
                // gives 1.5 for both, RATIO is 1.5, and the span below sets a text size of 30
                // pixels.
                val scaleWidth = windowWidth.toFloat() / 720
                val scaleHeight = windowHeight.toFloat() / 1280
                val RATIO = Math.min(scaleWidth, scaleHeight)
                val text = "¥" + GetBigDecimal.getBigDecimal(data.get(position).minProPrice)
                val builder = SpannableStringBuilder(text)
                val smallSizeSpan = TextAppearanceSpan(null, Typeface.NORMAL, Math.round(20 * RATIO), null, null)
                //最后两个字符使用按屏幕比例缩放的字号
                builder.setSpan(smallSizeSpan, text.length - 2, text.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                holder.iciPrice?.setText(builder)
            }
            holder.iciType?.setText("积分可抵扣"+GetBigDecimal.getBigDecimal(data.get(position).maxUsedIntegral))

            // mContext must also implement BaseView, or the cast throws when the card is tapped;
            // the detail screen receives the good's id under the key "goodId".
            holder.iciLayout?.setOnClickListener  {
                val bundle = Bundle()
                bundle.putString("goodId",data.get(position).goodId)
                (mContext as BaseView).openActivity(IntegralMallGoodDetailActivity::class.java,bundle)
            }
            // The stored url is first passed through compressImage with "240", and the result is
            // appended to a fixed host before it is loaded into the card's image.
            val s = GlideImageUtil.compressImage(data.get(position).url, "240")
            GlideImageUtil.loadWebImage(mContext,"https://media.example/"+s,holder.iciImage)
        }else if (holder is MyProgressViewHolder){
            holder.pb?.isIndeterminate = true
        }
    }


    override fun getItemViewType(position: Int): Int {
        // Footer rows are data entries with an empty goodId, so the progress bar shows only while
        // the list holds such an entry.
        return if (data.get(position).goodId.isEmpty()) VIEW_PROG else VIEW_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        var viewHolder: RecyclerView.ViewHolder ? = null
       val v:  View
        if(viewType ==VIEW_ITEM ){
            v = LayoutInflater.from(parent.context).inflate(R.layout.integral_content_item,parent,false)
            viewHolder = ViewHolder(v)
        }else{
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_footer,parent,false)
            viewHolder = MyProgressViewHolder(v)
        }
        return viewHolder
    }
    /**
     * Re-enables the scroll-triggered load-more check.
     */
    fun setLoaded() {
        isLoading =false
    }
    override fun getItemCount(): Int = data.size

    inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        var iciType: TextView ?= itemView.findViewById(R.id.iciType)
        var iciName: TextView ?= itemView.findViewById(R.id.iciName)
        var iciPrice: TextView ?= itemView.findViewById(R.id.iciPrice)
        var iciCount: TextView ?= itemView.findViewById(R.id.iciCount)
        var iciImage : ImageView ?= itemView.findViewById(R.id.iciImage)
        var iciLayout : LinearLayout ?= itemView.findViewById(R.id.iciLayout)
    }
    /**
     * Only a LinearLayoutManager gets the scroll listener; with any other layout manager
     * loadMoreData is never triggered.
     */
    init {
        if (recyclerView.layoutManager is LinearLayoutManager){
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            recyclerView?.addOnScrollListener(object: RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    totalItemCount = linearLayoutManager.itemCount
                    lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition() // 最后一个可见的item的位置
                    if (!isLoading&&totalItemCount>0) {
                        // Loads only when the item count is a multiple of 20 and the last row is
                        // visible. With 40 items and position 39 visible it fires, while a count
                        // such as 45 never fires.
                        if (totalItemCount %20 == 0 && (lastVisibleItemPosition + 1 )== totalItemCount&&mMoreDataListener!=null){
                            isLoading = true
                            mMoreDataListener?.loadMoreData()
                        }
                    }
                }
            })
        }
    }
    fun setOnMoreDataLoadListener(onMoreDataLoadListener: LoadMoreDataListener){
        this.mMoreDataListener =onMoreDataLoadListener
    }

    interface LoadMoreDataListener {
        fun loadMoreData()
    }
    /**
     * Footer holder; its bar is set to indeterminate on every bind.
     */
    inner class MyProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val pb: ProgressBar = itemView.findViewById(R.id.pb)
    }



}
