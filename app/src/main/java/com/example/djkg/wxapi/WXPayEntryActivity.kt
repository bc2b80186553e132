/*
 * Receives the payment result that the WeChat SDK delivers to this screen and returns it to the
 * screen that started the payment. That screen is chosen by the extData string attached to the
 * payment request. The SDK parses each launch or re-delivered intent and calls onResp. onResp
 * starts the chosen screen with a success flag and a message, then closes this one.
 */
package com.example.djkg.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.example.djkg.index.confirmorder.ConfirmOrderActivity
import com.example.djkg.me.balance.BalanceRechargeActivity
import com.example.djkg.util.Constant
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果回调：微信支付完成后打开本界面，按下单时的extData把结果交回发起支付的界面
 * （"recharge"：余额充值；"orderPay"：团购订单），由其onNewIntent向服务器确认订单状态。
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Constant.url.APP_ID)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so getIntent matches what is handled next when this activity is
        // reused.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The cast relies on the pay command type checked above. Any other extData value
            // leaves no screen to return to.
            val target = when ((resp as PayResp).extData) {
                "recharge" -> BalanceRechargeActivity::class.java
                "orderPay" -> ConfirmOrderActivity::class.java
                else -> null
            }
            if (target != null) {
                // CLEAR_TOP with SINGLE_TOP brings back the waiting screen and calls its onNewIntent.
                val back = Intent(this, target)
                back.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                back.putExtra("success", resp.errCode == BaseResp.ErrCode.ERR_OK)
                // Set on success too: a user cancel gets the cancel text and every other result
                // the failure text, so only the success flag tells the outcome.
                back.putExtra("msg", if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "支付取消" else "支付失败")
                startActivity(back)
            }
        }
        // Closes after every response, including non-payment ones and unknown extData, so this
        // screen does not stay open.
        finish()
    }
}
