/*
 * Shows one integral-mall order and lets the user sign for it or order the same good again.
 * initEventAndData reads orderId from the intent and asks the presenter to load the order, and the
 * result comes back through setView. setView fills the screen and keeps goodId for the reorder
 * button. Tapping sign first fetches the user's auth details, then mListener checks them and may
 * call sign(), whose reply hides the sign button.
 */
package com.example.djkg.integralmall.integralorder.detail

import android.os.Bundle
import android.view.View

import cn.finalteam.toolsfinal.StringUtils

import com.bumptech.glide.Glide
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.IntegralDetailBean
import com.example.djkg.bean.User
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.widget.customToast.CustomToast

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_integral_mall_order_detail.*

class IntegralMallOrderDetailActivity : BaseActivity<IntegralMallOrderDetailPreImp>(), BaseContract.IntegralMallOrderDetailACView, View.OnClickListener {

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            // Signing is gated: the auth-detail request goes out first with request code 2, and
            // only its reply decides whether sign() runs.
            R.id.tvSign -> {
                RetrofitAPIManager.getInstance().getUserAuthDetail(
                        ProgressSubscriber(mListener, this, 1, 2))
            }
            R.id.tvOrderAgain -> {
                val bundle = Bundle()
                // goodId stays empty until setView has run, so reordering before the detail loads
                // passes an empty id.
                bundle.putString("goodId", goodId)
                openActivity(IntegralMallGoodDetailActivity::class.java, bundle)
            }
            else -> {
            }
        }
    }

    // Shared by both requests on this screen. The last request code given to each
    // ProgressSubscriber picks the branch: 1 for the sign reply and 2 for the auth-detail reply.
    private val mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            when (requestCode) {
                1 -> {
                    CustomToast().showToast(this@IntegralMallOrderDetailActivity, "签收成功")
                    tvSign.visibility = View.GONE
                }
                2 -> {
                    val user = baseResponse.data as User
                    // A user with a blank fparentId may always sign. Any other user needs 2 in
                    // permissionIds; otherwise only a no-permission toast shows.
                    if (StringUtils.isBlank(user.fparentId)) {
                        sign()
                    } else {
                        val permissionIds = user.permissionIds
                        if (permissionIds.contains(2)) {
                            sign()
                        } else {
                            CustomToast().showToast(this@IntegralMallOrderDetailActivity, "您没有权限")
                        }
                    }
                }
            }
        }
    }

    fun sign() {
        // Sends the orderId read in initEventAndData with request code 1, so its reply reaches the
        // branch that hides tvSign.
        RetrofitAPIManager.getInstance().signIntegralOrder(ProgressSubscriber(mListener, this, 1, 1), orderId)
    }

    override fun getLayout(): Int {
        return R.layout.activity_integral_mall_order_detail
    }

    private var goodId = ""

    // Called by the presenter once the order detail arrives. It fills every section of the screen
    // and records goodId for reordering.
    override fun setView(bean: IntegralDetailBean) {
        when (bean.status) {
            1 -> {
                tvStatus.text = "待发货"
                ivStatus.setImageResource(R.mipmap.icon_wait_deliver)
            }
            2 -> {
                tvStatus.text = "待消费"
                ivStatus.setImageResource(R.mipmap.icon_5)
            }
            // Only status 3 reveals the sign button. Statuses outside 1–5 leave the status label
            // and icon unchanged.
            3 -> {
                tvStatus.text = "待签收"
                ivStatus.setImageResource(R.mipmap.icon_2)
                tvSign.visibility = View.VISIBLE
            }
            4 -> {
                tvStatus.text = "已完成"
                ivStatus.setImageResource(R.mipmap.icon_3)
            }
            5 -> {
                tvStatus.text = "已取消"
                ivStatus.setImageResource(R.mipmap.icon_4)
            }
        }

        // Ship types 3 and 5 hide the consignee and address block.
        if (bean.shipType == 3 || bean.shipType == 5) {
            llAddressAndPerson.visibility = View.GONE
        } else {
            llAddressAndPerson.visibility = View.VISIBLE
        }
        tvCreateTime.text = "创建时间：${bean.orderDate}"
        tvOrderNumber.text = "订单号：${bean.orderId}"
        tvPersonName.text = bean.consignee
        tvPersonPhone.text = bean.contactWay
        // The remark is appended in parentheses only when it is not blank.
        if (StringUtils.isBlank(bean.addressRemark)) {
            tvAddress.text = "${bean.codeProvince}${bean.addressDetail}"
        } else {
            tvAddress.text = "${bean.codeProvince}${bean.addressDetail}(${bean.addressRemark})"
        }
        //订单信息
        Glide.with(this)
                .load("https://app.mall.example/${bean.url}")
                .into(ivGood)
        tvIntroduction.text = bean.goodName
        if (StringUtils.isBlank(bean.specValue)) {
            tvChoosedFormats.visibility = View.GONE
        } else {
            // Each comma-separated spec becomes a quoted item with a leading space, so "red,XL"
            // shows as 已选择 followed by 'red' 'XL'.
            val split = bean.specValue.split(",")
            var choosedSpec = ""
            for (i in split.indices) {
                choosedSpec = "$choosedSpec '${split[i]}'"
            }
            tvChoosedFormats.text = "已选择 $choosedSpec"
        }
        tvMoney.text = "￥${bean.goodPrice}"
        tvAmount.text = "x${bean.amount}"

        tvPay.text = "￥${bean.balance}"
        // integral is divided by 100 to get the money deducted, so 1250 becomes 12.5.
        // toPlainString keeps the result out of exponent form.
        val big = BigDecimal(bean.integral)
        val bigDiv = big.divide(BigDecimal("100"))
        tvPoints.text = "（积分已抵扣￥${bigDiv.toPlainString()}）"

        goodId = bean.goodId
    }

    var orderId: String = ""

    override fun initEventAndData() {
        // Both the extras and the orderId string must exist; if either is missing, this line
        // throws before any request is made.
        orderId = intent.extras!!.getString("orderId")!!
        ivBack.setOnClickListener(this)
        mPresenter?.getOrderDetail(orderId)
        tvSign.setOnClickListener(this)
        tvOrderAgain.setOnClickListener(this)
    }

    override fun createPresenter() {
        mPresenter = IntegralMallOrderDetailPreImp()
    }
}
