/*
 * Recharges the account balance by one of three payment types the user picks. A bank card hands
 * off to ChooseCardActivity. WeChat and Alipay go through the presenter, which calls back goWx or
 * goAli with the payment data. An Alipay result is produced on a worker thread and posted to
 * mHandler, while any new intent is treated as a finished WeChat payment. Either success path asks
 * the presenter to checkPayOrder and shows a loading dialog, which check or checkSuccess dismisses
 * before the screen closes.
 */
package com.example.djkg.me.balance

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.PayResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_balance_recharge.*

class BalanceRechargeActivity : BaseActivity<BalanceRechargePresenterImp>(), BaseContract.BalanceRechargeAcView {

    private var mMoney: Double? = null
    private var WeChatOrdNum: String? = null
    private val SDK_PAY_FLAG = 1
    private var mOrdNum: String? = null
    // Holds the chosen payment as "WX", "ALI" or "BANK"; while it is empty, abrNext refuses to
    // continue.
    var type: String = ""
    private var api: IWXAPI? = null
    private var loadingDialog: Dialog? = null

    private var orderNum: String? = null
    private var payInfo: String? = null

    override fun getLayout() = R.layout.activity_balance_recharge

    override fun initEventAndData() {
        tvMoney.text = intent.getStringExtra("tvMoney") + "元"
        shlTvTitle.text = "余额充值"
        // This one api instance serves both the install check in onClick and sendReq in goWx.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
    }

    override fun createPresenter() {
        setMPresenter(BalanceRechargePresenterImp())
    }

    // The handler is created with the activity, so its messages run on the main thread, and goAli
    // uses it to get the pay result off the worker thread.
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as String)
                    payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    // 判断resultStatus 为9000则代表支付成功
                    when (resultStatus) {
                        "9000" -> {
                            paySuccess()
                        }
                        "8000" -> showToast("支付结果确认中,请稍后查看余额")
                        else -> {
                            showToast("支付失败")
                        }

                    }
                }
            }
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.llWinxinPay -> {
                // initImage first resets all three icons, so only the tapped option shows as
                // selected.
                initImage()
                ivWeixinPay.setImageResource(R.mipmap.certification_btn_selected_s)
                type = "WX"
            }
            R.id.llAliPay -> {
                initImage()
                ivAliPay.setImageResource(R.mipmap.certification_btn_selected_s)
                type = "ALI"
            }
            R.id.llUnionPay -> {
                initImage()
                ivUnionPay.setImageResource(R.mipmap.certification_btn_selected_s)
                type = "BANK"
            }
            R.id.abrNext -> {
                if (rechargePirce.text.isEmpty()) {
                    showToast("充值金额不能为空")
                    return
                }
                // Text that is not a whole number, such as "10.5", gives null and falls into the
                // range message; "10" and "50000" are both accepted.
                val amount = rechargePirce.text.toString().toIntOrNull()
                if (amount != null && amount >= 10 && amount <= 50000
                ) {
                    if (type.isEmpty()) {
                        showToast("请选择支付类型")
                        return
                    }
                    if (type == "BANK") {
                        var bundle=Bundle()
                        bundle.putString("payAmount",rechargePirce.text.toString())
                        // When opened from an order, this screen finishes at once and still opens
                        // ChooseCardActivity below.
                        if(intent.getStringExtra("order")!=null){
                            bundle.putString("order","1")
                            finish()
                        }
                        // With "tag" set, the card screen is opened for a result with code 10086,
                        // so that onActivityResult can close this screen when it returns
                        // RESULT_OK.
                        if(intent.getStringExtra("tag")!=null){
                            bundle.putString("tag","integral")
                            openActivity(ChooseCardActivity::class.java,bundle,10086)
                            return
                        }
                        openActivity(ChooseCardActivity::class.java,bundle)
                        return
                    }
                    if (type == "WX") {
                        if (api?.isWXAppInstalled()!!) {
                            // The WeChat order is requested only when the app is installed;
                            // otherwise only a toast appears.
                            mPresenter?.rechargeWx(rechargePirce.text.toString())
                        } else {
                            showToast("您未安装微信")
                        }
                        return
                    }
                    // Only "ALI" can reach this point, because the other two types return above.
                    mPresenter?.rechargeAli(rechargePirce.text.toString())
                } else {
                    showToast("充值金额10-50000")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK from a child screen closes this one, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun goWx(payReq: PayReq) {
        api?.let {
            it.sendReq(payReq)
        }
    }

    override fun goAli(payInfo: String) {

        // PayTask.pay blocks until the payment flow ends, so it runs on a new thread, and its
        // result string goes back to mHandler in a Message tagged SDK_PAY_FLAG.
        var payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.pay(payInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 在子线程中发起支付
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    private fun initImage() {
        ivWeixinPay.setImageResource(R.mipmap.certification_btn_selected_n)
        ivAliPay.setImageResource(R.mipmap.certification_btn_selected_n)
        ivUnionPay.setImageResource(R.mipmap.certification_btn_selected_n)
    }

    private fun paySuccess() {
        mPresenter?.checkPayOrder("ALI")
        initProgressDialog()
    }

    private fun WechatPaySuccess() {
        mPresenter?.checkPayOrder("WX")
        initProgressDialog()
    }

    // Any new intent delivered here, not only one from WeChat, starts the WX order check.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        WechatPaySuccess()
    }

    private fun initProgressDialog() {
        // The dialog is built and shown only once; later calls find it set and do nothing, so
        // repeated success callbacks add no second dialog.
        if (loadingDialog == null) {
            val inflater = LayoutInflater.from(this)
            val v = inflater.inflate(R.layout.loading_dialog, null)// 得到加载view
            val layout = v.findViewById<View>(R.id.dialog_view) as LinearLayout// 加载布局
            val spaceshipImage = v.findViewById<View>(R.id.img) as ImageView
            val tipTextView = v.findViewById<View>(R.id.tipTextView) as TextView// 提示文字
            // 加载动画
            val hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                    this, R.anim.load_animation)
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation)
            tipTextView.text = "加载中"// 设置加载信息

            loadingDialog = Dialog(this, R.style.loading_dialog)// 创建自定义样式dialog

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)
            params.gravity = Gravity.CENTER
            loadingDialog!!.setCanceledOnTouchOutside(false)// 点击外部不可取消
            loadingDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)//去除背景
            loadingDialog!!.setContentView(layout, params)// 设置布局
            if (!loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }


        }
    }
    // Called once the order check passes: dismisses the dialog and returns RESULT_OK, so a caller
    // waiting on this screen can also close.
    override fun check(){//check成功
        if(loadingDialog!=null){
            loadingDialog!!.dismiss()
        }
        showToast("充值成功")
        setResult(Activity.RESULT_OK)
        finish()
    }
    // Unlike check, this closes the screen without a toast or a result code.
    override fun checkSuccess() {//支付成功
        if(loadingDialog!=null){
            loadingDialog!!.dismiss()
        }
        finish()
    }

}
