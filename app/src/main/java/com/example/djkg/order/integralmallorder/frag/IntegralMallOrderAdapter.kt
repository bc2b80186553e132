/*
 * Shows integral-mall orders in a list and lets the user sign for orders that are waiting to be
 * signed. getView fills each recycled row from an IntegralOrderBean and sets its click handlers.
 * Tapping sign starts a chain of two requests. First the user's auth detail is fetched; the shared
 * listener then checks permission and calls sign(). The sign result then updates or removes the
 * row through the position and orderId fields, which were saved when the row was tapped.
 */
package com.example.djkg.order.integralmallorder.frag

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import cn.finalteam.toolsfinal.StringUtils
import com.example.djkg.R
import com.example.djkg.base.BaseView
import com.example.djkg.bean.IntegralOrderBean
import com.example.djkg.bean.User
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.customToast.CustomToast
import java.math.BigDecimal

/**
 * remark only decides what happens after a successful sign: 1 marks the row complete, and any
 * other value removes the row.
 */
class IntegralMallOrderAdapter(val context: Context, var list: ArrayList<IntegralOrderBean>, var remark: Int) : BaseAdapter() {
    /**
     * Set by the sign click and read later by sign(), so it holds the order of the row that was
     * tapped most recently.
     */
    var orderId = ""
    override fun getItem(position: Int): Any = list[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = list.size


    /**
     * Saved on each click so that the asynchronous sign result knows which list entry to change.
     */
    private var clickedPosition = 0
    private var lastPosition = -1

    /**
     * This one listener handles both requests, told apart by requestCode: 2 is the auth-detail
     * reply, whose data is read as a User, and 1 is the sign reply.
     */
    private var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>?, requestCode: Int) {
            if (requestCode == 1) {
                Log.d("qzy", "" + remark)
                CustomToast().showToast(context, "签收成功")
                if (remark == 1) {
                    changeStatus(clickedPosition)
                } else {
                    removeItem(clickedPosition)
                }
            } else if (requestCode == 2) {
                val user = baseResponse?.data as User
                // A user with a blank fparentId signs right away; any other user must have
                // permission id 2 in permissionIds.
                if (StringUtils.isBlank(user.fparentId)) {
                    sign()
                } else {
                    var permissionIds = user.permissionIds
                    if (permissionIds.contains(2)) {
                        sign()
                    } else {
                        CustomToast().showToast(context, "您没有权限")
                    }
                }
            }

        }

    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val view: View
        val holder: ViewHolder
        // Rows are inflated once and then reused through convertView, with the ViewHolder stored
        // in the view's tag so findViewById runs only at inflation.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_integral_mall_order, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val bean = list[position]

        holder.tvTime.text = bean.orderDate

        // Reset on every bind because a recycled row may still show the sign button from a
        // status-3 order; only status 3 makes it visible again.
        holder.tvSign.visibility = View.GONE
        when (bean.status) {
            1 -> {
                holder.tvStatus.text = "待发货"
            }
            2 -> {
                holder.tvStatus.text = "待消费"
            }
            3 -> {
                holder.tvStatus.text = "待签收"
                holder.tvSign.visibility = View.VISIBLE
            }
            4 -> {
                holder.tvStatus.text = "已完成"
            }
            5 -> {
                holder.tvStatus.text = "已取消"

            }
        }

        GlideImageUtil.loadWebImage(context, "https://app.example/" + GlideImageUtil.compressImage(bean.url, "200"), holder.ivGood)
        holder.tvIntroduction.text = bean.goodName
        if (StringUtils.isBlank(bean.specValue)) {
            holder.tvChoosedFormats.visibility = View.GONE
        } else {
            holder.tvChoosedFormats.visibility = View.VISIBLE
            // Each comma-separated value is quoted and prefixed with a space, so "red,XL" becomes
            // " 'red' 'XL'".
            val split = bean.specValue.split(",")
            var format = ""
            for (i in split.indices) {
                format += " '" + split[i] + "'"
            }
            holder.tvChoosedFormats.text = "已选择 " + format
        }

        holder.tvMoney.text = "¥" + bean.goodPrice
        holder.tvNum.text = "x" + bean.amount
        holder.tvPay.text = "¥" + bean.balance


        // Divides integral by 100 to give the money it stood for; for example, "250" gives 2.5.
        // toPlainString keeps the value out of exponent notation.
        val points = BigDecimal(bean.integral).divide(BigDecimal("100"))

        holder.tvPoints.text = "（积分已抵扣¥" + points.toPlainString() + "）"

        holder.tvOrderAgain.setOnClickListener {
            clickedPosition = position
            val bundle = Bundle()
            bundle.putString("goodId", bean.goodId)
            (context as BaseView).openActivity(IntegralMallGoodDetailActivity::class.java, bundle)
        }

        // The order id is taken here, at click time, and sign() uses it later once the permission
        // check passes.
        holder.tvSign.setOnClickListener {
            clickedPosition = position
            orderId = (getItem(clickedPosition) as IntegralOrderBean).orderId

            RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(mListener, context as Activity, 1, 2))

        }

        return view
    }


    /**
     * Called from the listener only after the permission check; its reply comes back to onNext
     * with code 1.
     */
    fun sign() {
        RetrofitAPIManager.getInstance().signIntegralOrder(ProgressSubscriber(mListener, context as Activity, 1, 1), orderId)
    }

    class ViewHolder(view: View) {
        var tvTime: TextView = view.findViewById(R.id.tvTime)
        var tvStatus: TextView = view.findViewById(R.id.tvStatus)
        var ivGood: ImageView = view.findViewById(R.id.ivGood)
        var tvIntroduction: TextView = view.findViewById(R.id.tvIntroduction)
        var tvChoosedFormats: TextView = view.findViewById(R.id.tvChoosedFormats)
        var tvMoney: TextView = view.findViewById(R.id.tvMoney)
        var tvNum: TextView = view.findViewById(R.id.tvNum)
        var tvPay: TextView = view.findViewById(R.id.tvPay)
        var tvPoints: TextView = view.findViewById(R.id.tvPoints)
        var tvOrderAgain: TextView = view.findViewById(R.id.tvOrderAgain)
        var tvSign: TextView = view.findViewById(R.id.tvSign)

    }

    /**
     * Removes the entry from the backing list in place and redraws, so the list the caller passed
     * in changes too.
     */
    fun removeItem(position: Int) {
        list.removeAt(position)
        this.notifyDataSetChanged()
    }

    /**
     * Sets status 4, the same status the bind step shows as completed, so after the redraw the
     * sign button is hidden.
     */
    fun changeStatus(position: Int) {
        list[position].status = 4
        this.notifyDataSetChanged()
    }

    /**
     * Rows with status 5 are disabled, so the list ignores taps on them.
     */
    override fun isEnabled(position: Int): Boolean {
        if (list[position].status == 5) {
            return false
        }
        return super.isEnabled(position)
    }

}
