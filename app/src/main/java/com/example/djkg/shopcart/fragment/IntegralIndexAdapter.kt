/*
 * Binds integral-mall goods to list rows and opens a good's detail page when a row is tapped.
 * Binding formats the buyer count, the price, the deductible amount, the header visibility and the
 * image. A tap stores the goodId in good and calls getGoodDetail, whose wrapper listener hands the
 * response to mListener. mListener then opens the detail page, the product-down page or a toast,
 * so mContext must be both an Activity and a BaseView for its casts.
 */
package com.example.djkg.shopcart.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseView
import com.example.djkg.bean.IntegralIndexBeans
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.integralmall.integralindex.detail.IntegralProductDownActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.GetBigDecimal
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.customToast.CustomToast

import java.math.BigDecimal

class IntegralIndexAdapter(data: List<IntegralIndexBeans.IntegralIndexBean>, mContext:Context) : RecyclerView.Adapter<IntegralIndexAdapter.ViewHolder>(){


    var data = data
    var mContext = mContext
    /**
     * Holds the goodId that mListener opens. Each detail response sets it to the good it was
     * requested for, even if another row was tapped before it arrived.
     */
    var good = ""


    /**
     * Looks up each row view once per holder, so binding only sets values; each cast assumes the
     * inflated layout has these ids with these view types.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iiiImage = itemView.findViewById(R.id.iiiImage) as ImageView
        var iiiIntegralName = itemView.findViewById(R.id.iiiIntegralName) as TextView
        var iiiGoodLayout = itemView.findViewById(R.id.iiiGoodLayout) as LinearLayout
        var iiiPrice = itemView.findViewById(R.id.iiiPrice) as TextView
        var iiiCount = itemView.findViewById(R.id.iiiCount) as TextView
        var iiiType = itemView.findViewById(R.id.iiiType) as TextView
        var head = itemView.findViewById(R.id.head) as LinearLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.integral_index_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if(data[position].actualAmount>10000){
            var score = BigDecimal(data[position].actualAmount.toDouble()/10000).setScale(1, BigDecimal.ROUND_DOWN ).toString()
            holder.iiiCount?.setText(score+"万人购买")
        }else{
            holder.iiiCount?.setText("${data[position].actualAmount}人购买")
        }
        // The price counts as whole when its value in hundredths equals its integer part times
        // 100. For example, 25.0 gives 2500 == 2500 and prints ¥25, while 25.5 gives 2550 != 2500
        // and uses the span branch.
        if (Math.round(data[position].minProPrice * 100).toInt() == data[position].minProPrice.toInt() * 100) {
            //这样的话说明是整数，只保留整数
            holder.iiiPrice?.setText("¥" + data[position].minProPrice.toInt())
        } else {
            val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(outMetrics)

            val width = outMetrics.widthPixels
            val height = outMetrics.heightPixels
            val widthRatio = width.toFloat() / 720
            val heightRatio = height.toFloat() / 1280
            // Scales against a 720x1280 reference and keeps the smaller ratio; a 1080x1920 screen
            // gives 1.5 on both axes, so the span text is 30 pixels.
            val RATIO =
                if (widthRatio < heightRatio) widthRatio else heightRatio //按比例计算
            val priceStr = "¥"+GetBigDecimal.getBigDecimal(data[position].minProPrice)//拼接字符

            val style = SpannableStringBuilder(priceStr)
            // The span covers the last two characters of priceStr, so the digits after the point
            // are drawn smaller.
            style.setSpan(
                TextAppearanceSpan(
                    null,
                    Typeface.NORMAL,
                    Math.round(20 * RATIO),
                    null,
                    null
                ), priceStr.length - 2, priceStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )//设置小数点后面字体大小
            holder.iiiPrice?.setText(style)
        }
        holder.iiiIntegralName?.setText(data[position].goodName)
        holder.iiiType?.setText("积分可抵扣 ¥ "+ GetBigDecimal.getBigDecimal(data[position].maxUsedIntegral))
        // Both branches set visibility, because a recycled holder keeps the previous row's
        // setting.
        if(data[position].isHead==0){
            holder.head.visibility = View.GONE
        }else{
            holder.head.visibility = View.VISIBLE
        }
        val url = GlideImageUtil.compressImage(data[position].url, "240")
        GlideImageUtil.loadWebImage(mContext,"https://cdn.example/$url",holder?.iiiImage)
        //商品详情
        holder.iiiGoodLayout.setOnClickListener {
            // Uses the position captured at bind time; getGoodDetail sets good again when the
            // response arrives.
            good = data[position].goodId
            getGoodDetail(good)
        }

        holder.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getItemCount():Int {
        return data.size
    }

    /**
     * On success, opens the detail page with good. Error codes 310060 and 310061 open the
     * product-down page with an empty bundle, and any other error shows a toast.
     */
    var mListener: SubscriberOnNextListener1 = object :
        SubscriberOnNextListener1 {
        override fun onNext(value: BaseResponse<*>?, requestCode: Int) {
            val bundle = Bundle()
            bundle.putString("goodId", good)
            (mContext as BaseView).openActivity(IntegralMallGoodDetailActivity::class.java, bundle)
        }

        override fun err(value: BaseResponse<*>, requestCode: Int) {
            if(value.code==310060||value.code==310061){
                val bundle = Bundle()
                (mContext as BaseView).openActivity(IntegralProductDownActivity::class.java, bundle)
            }else{
                val ctm = CustomToast()
                ctm.showToast(mContext as Activity, "商品信息错误")
            }

        }
    }

    //获取商品详情
    fun getGoodDetail(goodId:String) {
        // Sets good to this call's goodId just before delegating, so the page that opens matches
        // the request; errors pass through unchanged.
        val listener = object : SubscriberOnNextListener1 {
            override fun onNext(value: BaseResponse<*>?, requestCode: Int) {
                good = goodId
                mListener.onNext(value, requestCode)
            }

            override fun err(value: BaseResponse<*>, requestCode: Int) {
                mListener.err(value, requestCode)
            }
        }
        RetrofitAPIManager.getInstance().getGoodDetail(ProgressSubscriber(listener, (mContext as Activity), 1, 1), goodId)
    }





}
