/*
 * Shows a confirmation screen for a points-mall order and lets the buyer split the price between
 * points and account balance, then pay with a six-digit password. Goods details arrive in the
 * launching Intent, while available points, balance and addresses come back from the presenter
 * through the view callbacks. Each change to the points field, the plus and minus buttons or the
 * two payment checkboxes recomputes pay, the amount left after points at 100 points per yuan, and
 * maxPay, the part the balance can cover. Paying runs as a chain: btnPay calls getBalance2,
 * compareBalance moves on to getIntegral2 only when the shown balance still matches, and
 * compareIntegral moves on to getUserAuthMsgClick2 only when the points and address check out.
 * showPwd and placeOrder then use the two checkboxes to choose between a toast, the recharge
 * dialog, the password pad or an integralPlaceOrder call.
 */
package com.example.djkg.integralmall.integralindex.overbooking

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.finalteam.toolsfinal.StringUtils.isBlank
import cn.finalteam.toolsfinal.StringUtils.isEmpty

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.AddressBean
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.me.address.AddressChooseActivity
import com.example.djkg.me.balance.BalanceRechargeActivity
import com.example.djkg.util.GetBigDecimal
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.PwdInputView
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

import kotlinx.android.synthetic.main.activity_integral_mall_confirm_order.*

import java.math.BigDecimal

/**
 * Implements the presenter's view contract and handles its own clicks. Payment state lives in the
 * mutable fields, but several checks read it back from TextViews (tvAvaliablePoints,
 * tvAvaliableBalance, tvBalancePay), so the displayed text and the fields have to be updated
 * together.
 */
class IntegralMallConfirmOrderActivity : BaseActivity<IntegralMallConfirmOrderPreImp>(), BaseContract.IntegralMallConfirmOrderACView,View.OnClickListener{
    /**
     * Price times quantity. Every pay figure is measured against it, and it is also the balance
     * amount sent for a balance-only order.
     */
    private var goodPriceTotal:Double=0.00
    /**
     * 积分可抵扣金额
     */
    private var integral:Double=0.00
    /**
     * 商品单价
     */
    private var goodPrice:Double=0.00
    /**
     * Goods name from the Intent. It is shown on screen and sent as the name in
     * integralPlaceOrder.
     */
    private var introduction:String=""

    /**
     * Relative image path. It is prefixed with a fixed host for loading and passed unchanged to
     * integralPlaceOrder.
     */
    private var url:String=""
    /**
     * Quantity from the Intent. It scales both the subtotal and the point cap computed in
     * setAvaliablePoints and in the points checkbox branch.
     */
    private var amount=1
    private var goodId:String=""
    private var goodType:String=""
    private var goodTypeName:String = ""
    /**
     * Delivery mode from the Intent. Values 3 and 5 hide the address picker, skip the address
     * check in compareIntegral and send null address fields. It also decides status.
     */
    private var shipType = 1
    /**
     * Three empty slots until initEventAndData replaces both arrays with the Intent's arrays.
     * stringTo joins them with commas for the order.
     */
    private var specName=Array(3,{""})
    private var specValue=Array(3,{""})

    override fun getLayout(): Int = R.layout.activity_integral_mall_confirm_order

    /**
     * Triggers getIntegral and getIntegralAddressList, then fills the screen from the Intent
     * extras and wires the listeners. Each getString result is assigned to a non-null String, so
     * the Intent has to carry every key read here.
     */
    override fun initEventAndData() {
        setStatusBarDark()
        // Resizes the layout, rather than panning it, while the soft keyboard is open.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPresenter?.getIntegral()
        mPresenter?.getIntegralAddressList()
        //加载详情信息
        var bundle = intent.extras as Bundle
        // The same relative path is kept for the order, while the loader receives it with the host
        // in front.
        url = bundle.getString("url")
        GlideImageUtil.loadWebImage(this,"https://app.mall.example/"+url,ivGood)
        introduction = bundle.getString("goodName")
        tvIntroduction.text = introduction

        specValue = bundle.getStringArray("specValue")
        // Builds the selected-spec label by wrapping each value in single quotes followed by a
        // space. For example, the values Red and L give 已选择'Red' 'L' .
        var formatsTemp = "已选择"
        for(i in specValue.indices){
            formatsTemp += ("'"+specValue[i]+"' ")
        }
        goodPrice = bundle.getDouble("goodPrice")
        tvPrice.text = "${getPrice(goodPrice)}"
        // integral is a yuan amount that can be deducted per unit. Multiplied by 100 and by
        // amount, it becomes the point cap.
        integral = bundle.getDouble("integral")
        tvPoints.text = "积分可抵扣¥$integral"
        amount = bundle.getInt("amount")
        tvNum.text = "x"+amount
        // The String constructors keep the decimals exact, so 12.5 × 3 gives exactly 37.5.
        // BigDecimal(double) would carry binary rounding into the product.
        goodPriceTotal = BigDecimal(goodPrice.toString()).multiply(BigDecimal(amount.toString())).toDouble()
        tvSubtotal.text = getPrice(goodPriceTotal)
        goodId = bundle.getString("goodId")
        goodType = bundle.getString("goodType")
        goodTypeName = bundle.getString("goodTypeName")
        shipType = bundle.getInt("shipType")
        // paySuccess later reads this visibility to decide whether the address lines go to the
        // success screen.
        if(shipType==3||shipType==5){
            llChooseAddress.visibility = View.GONE
        }else{
            llChooseAddress.visibility = View.VISIBLE
        }
        specName = bundle.getStringArray("specName")
        // status stays -1 for any shipType outside 1 to 5. It is passed as the last argument of
        // every integralPlaceOrder call.
        if(shipType==1||shipType==2){
            status = 1
        }else if(shipType==3||shipType==4||shipType==5){
            status = 2
        }

        // Until the points arrive, the total shows the full subtotal with nothing deducted.
        tvTotalMoney.text = getPrice(goodPriceTotal)
        tvChoosedFormats.text = formatsTemp

        // onClick dispatches by view id, so every clickable view has to be registered here.
        ivBack.setOnClickListener(this)
        llChooseAddress.setOnClickListener(this)
        ivJiahao.setOnClickListener(this)
        ivJianhao.setOnClickListener(this)
        btnPay.setOnClickListener(this)
        aimcoLlIntPay.setOnClickListener(this)
        aimcoLlBalancePay.setOnClickListener(this)
        //当回车键被点击时
        etIntegralNum.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_DOWN) {
                // Enter applies the same clamp as the handler's case 2. Blank input only warns,
                // and with a zero cap the field is forced to 0 and both step buttons are disabled.
                if(isBlank(etIntegralNum.text.toString())){
                    showCustomToast("积分不能为空")
                }else{
                    if(maxIntegralNum==0L){
                        etIntegralNum.setText("0")
                        etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                        ivJiahao.setClickable(false)
                        ivJiahao.setImageResource(R.mipmap.jiahao_d)
                        ivJianhao.setClickable(false)
                        ivJianhao.setImageResource(R.mipmap.jianhao_d)
                    }else{
                        // Values at or below 0 become 0 with minus disabled. Values at or above
                        // the cap become the cap with plus disabled. For example, with a cap of
                        // 1500, input 2000 is shown as 1500.
                        var integralNum = etIntegralNum.text.toString().toLong()
                        if(integralNum<=0){
                            etIntegralNum.setText("0")
                            etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                            ivJianhao.setImageResource(R.mipmap.jianhao_d)
                            ivJianhao.setClickable(false)
                            ivJiahao.setImageResource(R.mipmap.jiahao)
                            ivJiahao.setClickable(true)
                        }else if(integralNum>=maxIntegralNum){
                            etIntegralNum.setText(""+maxIntegralNum)
                            etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                            ivJianhao.setImageResource(R.mipmap.jianhao)
                            ivJianhao.setClickable(true)
                            ivJiahao.setImageResource(R.mipmap.jiahao_d)
                            ivJiahao.setClickable(false)
                        }else{
                            ivJianhao.setImageResource(R.mipmap.jianhao)
                            ivJianhao.setClickable(true)
                            ivJiahao.setImageResource(R.mipmap.jiahao)
                            ivJiahao.setClickable(true)
                        }
                        // pay comes from the field when points are ticked, otherwise from zero
                        // points. maxPay is the smaller of pay and the available balance, and only
                        // that part is shown as the balance payment.
                        if(isCheckedPoints){
                            pay = getBalancePay(etIntegralNum.text.toString().toLong())
                            if(pay>avaliableBalance){
                                maxPay = avaliableBalance
                                tvBalancePay.text = getPrice(avaliableBalance)
                            }else{
                                maxPay= pay
                                tvBalancePay.text = getPrice(pay)
                            }
                        }else{
                            pay = getBalancePay(0L)
                            if(pay>avaliableBalance){
                                maxPay = avaliableBalance
                                tvBalancePay.text = getPrice(avaliableBalance)
                            }else{
                                maxPay= pay
                                tvBalancePay.text = getPrice(pay)
                            }
                        }
                        // The total always shows pay, the remainder after points, even when the
                        // balance cannot cover all of it.
                        tvTotalMoney.text = getPrice(pay)
                    }

                }

                // Returning true consumes the Enter press, so the EditText does not handle it
                // further.
                return@OnKeyListener true
            }
            // Every other key falls through to the default handling.
            false
        })

        etIntegralNum?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Any non-empty edit posts a message instead of rewriting the field here, so the
                // clamp runs after the current text change completes. Message 1 means there is no
                // cap, and message 2 means clamp against maxIntegralNum.
                if (p0?.length != 0) {
                    if(maxIntegralNum==0L){
                        var message:Message = Message()
                        message.what = 1
                        handler.sendMessage(message)
                    }else{
                        var message:Message = Message()
                        message.what = 2
                        handler.sendMessage(message)
                    }
                }
            }
        })

        //支付密码输入框监听
        acoBalPwdInput.addTextChangedListener(object : TextWatcher {
            // Watches the password field filled by keyClick. At six characters it sends the
            // password to getUserAuthMsgClick, clears the field and hides the keypad. Clearing
            // fires this watcher again with length 0, which does nothing.
            override fun afterTextChanged(s: Editable?) {
                if(s!=null){
                    if(s.length==6){
                        mPresenter?.getUserAuthMsgClick(s.toString())
                        acoBalPwdInput.setText("")
                        acoLLPasswordLayout.visibility= View.GONE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Only hides the reset-password link. A true argument leaves its visibility unchanged.
     */
    override fun setPVisible(b: Boolean) {
        if(!b){
            acoTvPwdReset.visibility = View.INVISIBLE
        }
    }

    /**
     * Disables and greys out both step buttons. It is used when points are switched off.
     */
    fun setAddJianNoClickable(){
        ivJiahao.setClickable(false)
        ivJiahao.setImageResource(R.mipmap.jiahao_d)
        ivJianhao.setClickable(false)
        ivJianhao.setImageResource(R.mipmap.jianhao_d)
    }

    /**
     * Compares the presenter's point count with the one on screen. compareTo ignores scale, so
     * 2000.0 and the text 2000 count as equal. A mismatch shows a non-cancelable dialog whose
     * confirm reloads points instead of continuing the payment.
     */
    override fun compareIntegral(s: Double) {
        var integral = BigDecimal(s)
        /**
         * Return (this < val ? -1 : (this == val ? 0 : 1))
         */
        if(integral.compareTo(BigDecimal(tvAvaliablePoints.text.toString()))!=0){
            closeLoadingView()
            val dialog = DefaultPopupDialog(this)
            dialog.setMsg("您的积分发生变化")
            dialog.setBtnOkText("确定")
            dialog.setBtnCancelVisibility(false)
            dialog.setImage(R.mipmap.certification_icon_attention)
            dialog.setOnConfirmListener(object : OnConfirmListener{
                override fun confirm() {
                    mPresenter?.getIntegral()
                }
            })
            dialog.setCancelable(false)
            dialog.show()
        }else{
            // Ship types 3 and 5 need no address. The others need llContact visible, which only
            // setDefaultAddress or a chosen address in onActivityResult makes it.
            if(shipType==3||shipType==5){
                mPresenter?.getUserAuthMsgClick2()
            }else{
                if(llContact.visibility==View.GONE){
                    closeLoadingView()
                    showCustomToast("请选择收货地址")
                }else{
                    mPresenter?.getUserAuthMsgClick2()
                }
            }
        }
    }

    /**
     * The same freshness check for the balance, against the tvAvaliableBalance text. The loading
     * view is closed before either outcome, and a match continues the chain with getIntegral2.
     */
    override fun compareBalance(s: String) {
        closeLoadingView()
        var balance = BigDecimal(s)
        if(balance.compareTo(BigDecimal(tvAvaliableBalance.text.toString()))!=0){
            val dialog = DefaultPopupDialog(this)
            dialog.setMsg("您的余额发生变化")
            dialog.setBtnOkText("确定")
            dialog.setBtnCancelVisibility(false)
            dialog.setImage(R.mipmap.certification_icon_attention)
            dialog.setOnConfirmListener(object : OnConfirmListener{
                // As in compareIntegral, confirming only calls getIntegral and does not resume the
                // payment. The user has to press pay again.
                override fun confirm() {
                    mPresenter?.getIntegral()
                }
            })
            dialog.setCancelable(false)
            dialog.show()
        }else{
            mPresenter?.getIntegral2()
        }
    }

    override fun showRechargeDialog() {
        // Delegates to the no-argument showDialog, which chooses between the main-account notice
        // and the recharge prompt.
        showDialog()
    }


    override fun showLoadingView() {
        initProgressDialog()
    }

    /**
     * Does nothing until initProgressDialog has built the dialog once.
     */
    override fun closeLoadingView() {
        loadingDialog?.dismiss()
    }

    /**
     * Chooses the next payment step from the two checkboxes. Each path that ends in a toast, the
     * recharge dialog or the keypad closes the loading view first, while the paths that call
     * getUserAuthMsgClick3 leave it open.
     */
    override fun showPwd() {
        if(!isCheckedPoints&&!isCheckedBalance){
            closeLoadingView()
            showCustomToast("请选择支付方式")
        }else if(!isCheckedPoints&&isCheckedBalance){
            // Balance only: a balance part showing ¥0.00 opens the recharge dialog. A balance part
            // below the subtotal calls getUserAuthMsgClick3. Otherwise the keypad opens.
            if(balancePay(tvBalancePay.text.toString())){
                closeLoadingView()
                showRechargeDialog()
            }else if(maxPay<goodPriceTotal){
                mPresenter?.getUserAuthMsgClick3()
            }else{
                closeLoadingView()
                showPwdInput()}
        }else if(isCheckedPoints&&!isCheckedBalance){
            // Points only: zero points is rejected, and points/100 must reach the subtotal. For
            // example, 3000 points give 30.00, which is short of a 37.50 subtotal and produces the
            // insufficient-points toast.
            var it = etIntegralNum.text.toString()
            var pd = BigDecimal(it)
            if(pd.compareTo(BigDecimal(0))==0){
                closeLoadingView()
                showCustomToast("支付方式有误，请选择正确的支付方式")
            }else{
                if(isBlank(etIntegralNum.text.toString())){
                    closeLoadingView()
                    showCustomToast("积分不能为空")
                }else{
                    var it = BigDecimal(etIntegralNum.text.toString()).divide(BigDecimal("100")).toDouble()
                    if(it<goodPriceTotal){
                        closeLoadingView()
                        showCustomToast("积分不足")
                    }else{
                        closeLoadingView()
                        showPwdInput()

                    }
                }
            }
        }else if(isCheckedPoints&&isCheckedBalance){
            // Points and balance together: zero points is still rejected, because the combined
            // mode needs some points.
            var it = etIntegralNum.text.toString()
            var pd = BigDecimal(it)
            if(pd.compareTo(BigDecimal(0))==0){
                closeLoadingView()
                showCustomToast("支付方式有误，请选择正确的支付方式")
            }else{
                if(isBlank(etIntegralNum.text.toString())){
                    closeLoadingView()
                    showCustomToast("积分不能为空")
                }else{
                    // With a subtotal of 37.5, 1500 points add 15 and maxPay 22.5 adds the rest,
                    // giving exactly 37.5. The keypad then opens unless the balance part shows
                    // zero.
                    var it = BigDecimal(etIntegralNum.text.toString()).divide(BigDecimal("100")).add(BigDecimal(maxPay.toString())).toDouble()
                    if(it<goodPriceTotal){
                        mPresenter?.getUserAuthMsgClick3()
                    }else{
                        closeLoadingView()
                        if(balancePay(tvBalancePay.text.toString())){
                            showCustomToast("支付方式有误，请选择正确的支付方式")
                        }else{
                            showPwdInput()
                        }
                    }
                }

            }
        }
    }


    /**
     * Drops the first character, the ¥ that getPrice puts in front, and reports whether the rest
     * equals zero. For example, ¥0.00 gives true and ¥22.50 gives false. compareTo ignores scale,
     * so 0 and 0.00 match.
     */
    fun balancePay(s: String):Boolean{
        var str = s.substring(1,s.length)
        return BigDecimal(str).compareTo(BigDecimal("0.00"))==0
    }

    /**
     * Repeats the showPwd checks, then calls integralPlaceOrder with the password s. The eighth
     * argument is 1 for balance only, 0 when only points are spent and 2 when points are combined
     * with a non-zero balance part. It is followed by the points spent and the balance amount.
     */
    override fun placeOrder(s: String) {
        var fconsignee = tvPersonName.text.toString()
        var fcontactway = tvPersonPhone.text.toString()
        if(!isCheckedPoints&&!isCheckedBalance){
            showCustomToast("请选择支付方式")
        }else if(!isCheckedPoints&&isCheckedBalance){
            if(balancePay(tvBalancePay.text.toString())){
                showCustomToast("支付方式有误，请选择正确的支付方式")
            }else{
                // Balance only pays the whole subtotal, so a balance part below it opens the
                // recharge dialog instead of ordering.
                if(maxPay<goodPriceTotal){
                    showDialog()
                }else{
                    // Ship types 3 and 5 send null for consignee, phone, detail, region, remark
                    // and address id. Other types send the values stored by setDefaultAddress or
                    // onActivityResult.
                    if(shipType==3||shipType==5){
                        mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                ,goodType,goodTypeName,goodPrice,1,0L,goodPriceTotal,shipType,stringTo(specName)
                                , stringTo(specValue),null,null,null,null
                                ,null,null,url,status)
                    }else{
                        mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                ,goodType,goodTypeName,goodPrice,1,0L,goodPriceTotal,shipType,stringTo(specName)
                                , stringTo(specValue),fconsignee,fcontactway,addressDetail,codeProvince
                                ,addressRemark,addressId,url,status)
                    }
                }

            }
        }else if(isCheckedPoints&&!isCheckedBalance){
            var it = etIntegralNum.text.toString()
            var pd = BigDecimal(it)
            if(pd.compareTo(BigDecimal(0))==0){
                showCustomToast("支付方式有误，请选择正确的支付方式")
            }else{
                // Points only must cover the full subtotal, and the order then carries a balance
                // amount of 0.0.
                var it = BigDecimal(etIntegralNum.text.toString()).divide(BigDecimal("100")).toDouble()
                if(it<goodPriceTotal){
                    showCustomToast("积分不足")
                }else{
                    if(shipType==3||shipType==5){
                        mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                ,goodType,goodTypeName,goodPrice,0,etIntegralNum.text.toString().toLong(),0.0,shipType,stringTo(specName)
                                , stringTo(specValue),null,null,null,null
                                ,null,null,url,status)
                    }else{
                        mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                ,goodType,goodTypeName,goodPrice,0,etIntegralNum.text.toString().toLong(),0.0,shipType,stringTo(specName)
                                , stringTo(specValue),fconsignee,fcontactway,addressDetail,codeProvince
                                ,addressRemark,addressId,url,status)
                    }
                }

            }
        }else if(isCheckedPoints&&isCheckedBalance){
            var it = etIntegralNum.text.toString()
            var pd = BigDecimal(it)
            if(pd.compareTo(BigDecimal(0))==0){
                showCustomToast("支付方式有误，请选择正确的支付方式")
            }else{
                // Same sufficiency test as in showPwd. A shortfall here opens the recharge dialog
                // instead of calling getUserAuthMsgClick3.
                var it = BigDecimal(etIntegralNum.text.toString()).divide(BigDecimal("100")).add(BigDecimal(maxPay.toString())).toDouble()
                if(it<goodPriceTotal){
                    showDialog()
                }else{
                    if(balancePay(tvBalancePay.text.toString())){
                        showCustomToast("支付方式有误，请选择正确的支付方式")
                    }else{
                        if(shipType==3||shipType==5){
                            // A zero balance part means the points alone reach the subtotal, so
                            // the order is sent with 0, the points-only code, even though both
                            // boxes are ticked.
                            if(BigDecimal(maxPay).compareTo(BigDecimal("0.00"))==0){
                                mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                        ,goodType,goodTypeName,goodPrice,0,etIntegralNum.text.toString().toLong(),maxPay,shipType,stringTo(specName)
                                        , stringTo(specValue),null,null,null,null
                                        ,null,null,url,status)
                            }else{
                                mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                        ,goodType,goodTypeName,goodPrice,2,etIntegralNum.text.toString().toLong(),maxPay,shipType,stringTo(specName)
                                        , stringTo(specValue),null,null,null,null
                                        ,null,null,url,status)
                            }
                        }else{
                            if(BigDecimal(maxPay).compareTo(BigDecimal("0.00"))==0){
                                mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                        ,goodType,goodTypeName,goodPrice,0,etIntegralNum.text.toString().toLong(),maxPay,shipType,stringTo(specName)
                                        , stringTo(specValue),fconsignee,fcontactway,addressDetail,codeProvince
                                        ,addressRemark,addressId,url,status)
                            }else{
                                mPresenter?.integralPlaceOrder(s, amount.toLong(), goodId, introduction
                                        ,goodType,goodTypeName,goodPrice,2,etIntegralNum.text.toString().toLong(),maxPay,shipType,stringTo(specName)
                                        , stringTo(specValue),fconsignee,fcontactway,addressDetail,codeProvince
                                        ,addressRemark,addressId,url,status)
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * If a non-empty parentId is stored for the user, it only shows a notice to top up on the main
     * account. Otherwise it shows a two-button prompt that opens BalanceRechargeActivity with the
     * displayed balance and an order flag of 1.
     */
    fun showDialog(){
        var parentId = SharedPreferencesManager.getInstance().getData(this, "user", "parentId")
        if(parentId != null&& parentId != ""){
            showDialog("账户余额不足，请在主账号充值","","确定",null,null)
        }else{
            // Kept in the dialog field so the cancel and confirm listeners can dismiss it.
            dialog = DefaultPopupDialog(this)
            dialog?.apply {
                setMsg("账户余额不足，是否立即前往充值？")
                setBtnCancelText("取消")
                setBtnOkText("去充值")
                setImage(R.mipmap.certification_icon_attention)
                setOnCancelListener(object : OnCancelListener {
                    override fun cancel() {
                        if(dialog!=null){
                            dialog!!.dismiss()}
                    }
                })
                setOnConfirmListener(object : OnConfirmListener {
                    override fun confirm() {
                        val b = Bundle()
                        b.putString("tvMoney",this@IntegralMallConfirmOrderActivity.tvAvaliableBalance.text.toString())
                        b.putString("order","1")
                        val intent = Intent(this@IntegralMallConfirmOrderActivity, BalanceRechargeActivity::class.java)
                        intent.putExtras(b)
                        startActivity(intent)
                        if(dialog!=null){
                            dialog!!.dismiss()}
                        // Asks for the balance again as soon as the recharge screen is started.
                        // onResume also calls getIntegral when this screen comes back to the
                        // front.
                        mPresenter?.getBalance()
                    }
                })
                setCancelable(false)
                show()
            }
        }

    }

    /**
     * Shows the address and stores the parts that placeOrder sends. codeProvince is province, city
     * and area joined without separators, and a non-blank remark is appended in parentheses only
     * in the displayed text.
     */
    override fun setDefaultAddress(bean: AddressBean) {
        llContact.visibility = View.VISIBLE
        tvPersonName.text = bean.fconsignee
        tvPersonPhone.text = bean.fcontactway
        if(isBlank(bean.faddressremark)){
            tvAddress.text = bean.fprovincename+bean.fcityname+bean.fareaname+bean.faddressdetail
        }else{
            tvAddress.text = bean.fprovincename+bean.fcityname+bean.fareaname+bean.faddressdetail+"("+bean.faddressremark+")"
        }
        codeProvince = bean.fprovincename+bean.fcityname+bean.fareaname
        addressDetail = bean.faddressdetail
        addressId = bean.fid
        addressRemark = bean.faddressremark
    }

    /**
     * Holds the last recharge prompt built by showDialog, so its listeners can dismiss it.
     */
    var dialog: DefaultPopupDialog? = null
    /**
     * Stores the balance and reruns the pay split. For example, pay 22.5 with a balance of 10
     * gives maxPay 10 and a balance row of ¥10, while the total still shows 22.5.
     */
    override fun setAvaliableBalance(s: String) {
        tvAvaliableBalance.text = GetBigDecimal.getBigDecimal(s.toDouble())
        avaliableBalance = s.toDouble()
        if(isCheckedPoints){
            // The points field is read with toLong here, so it is expected to hold only digits by
            // the time the balance arrives.
            pay = getBalancePay(etIntegralNum.text.toString().toLong())
            if(pay>avaliableBalance){
                maxPay = avaliableBalance
                tvBalancePay.text = getPrice(avaliableBalance)
            }else{
                maxPay= pay
                tvBalancePay.text = getPrice(pay)
            }
        }else{
            pay = getBalancePay(0L)
            if(pay>avaliableBalance){
                maxPay = avaliableBalance
                tvBalancePay.text = getPrice(avaliableBalance)
            }else{
                maxPay= pay
                tvBalancePay.text = getPrice(pay)
            }
        }

        tvTotalMoney.text = getPrice(pay)
    }

    /**
     * Amount still owed after points. It is the subtotal minus the field value divided by 100, or
     * the whole subtotal when points are off, and the total row always shows it.
     */
    var pay = 0.0

    /**
     * Caps usable points at the smaller of the account's points and integral × 100 × amount. For
     * example, integral 5.0 and amount 3 give 1500, so 2000 available points are capped at 1500
     * and 800 stay at 800. Zero or negative points give 0 and untick points.
     */
    override fun setAvaliablePoints(s: Double) {

        // toLong drops any fraction before display, and compareIntegral later compares against
        // this truncated text.
        avaliablePoints = s.toLong()
        tvAvaliablePoints.text = avaliablePoints.toString()
        var maxIntegral = BigDecimal(integral.toString()).multiply(BigDecimal("100")).multiply(BigDecimal(amount.toString())).toLong()
        if(avaliablePoints>maxIntegral){
            maxIntegralNum=maxIntegral
        }else if(avaliablePoints>0){
            maxIntegralNum = avaliablePoints
        }else{
            maxIntegralNum = 0L
        }

        if(maxIntegralNum==0L){
            isCheckedPoints = false
            setIvCheckedPoints(isCheckedPoints)
            ivJiahao.setClickable(false)
            ivJiahao.setImageResource(R.mipmap.jiahao_d)
            ivJianhao.setClickable(false)
            ivJianhao.setImageResource(R.mipmap.jianhao_d)
        }else{
            // With a positive cap, points are ticked and the field starts at the cap, so plus
            // starts disabled and minus enabled.
            isCheckedPoints = true
            setIvCheckedPoints(isCheckedPoints)
            ivJianhao.setClickable(true)
            ivJianhao.setImageResource(R.mipmap.jianhao)
            ivJiahao.setClickable(false)
            ivJiahao.setImageResource(R.mipmap.jiahao_d)
        }
        // This setText also fires the points TextWatcher, which posts a clamp message to handler.
        etIntegralNum.setText(""+maxIntegralNum)
        if(isCheckedPoints){
            pay = getBalancePay(etIntegralNum.text.toString().toLong())
            if(pay>avaliableBalance){
                maxPay = avaliableBalance
                tvBalancePay.text = getPrice(avaliableBalance)
            }else{
                maxPay= pay
                tvBalancePay.text = getPrice(pay)
            }
        }else{
            pay = getBalancePay(0L)
            if(pay>avaliableBalance){
                maxPay = avaliableBalance
                tvBalancePay.text = getPrice(avaliableBalance)
            }else{
                maxPay= pay
                tvBalancePay.text = getPrice(pay)
            }
        }

        tvTotalMoney.text = getPrice(pay)
        // The balance is requested only after the point cap and split are in place.
        mPresenter?.getBalance()
    }

    /**
     * 最大可用积分
     */
    private var maxIntegralNum = 0L
    /**
     * 可用积分
     */
    private var avaliablePoints = 0L
    /**
     * 可用余额
     */
    private var avaliableBalance:Double = 0.00
    /**
     * Balance part of the payment: min(pay, avaliableBalance). showPwd and placeOrder add
     * points/100 to it and compare the sum with the subtotal.
     */
    private var maxPay = 0.0

    /**
     * 选择框是否被选中
     */
    private var isCheckedPoints = true
    /**
     * Balance checkbox. It starts off, while points start ticked and may be unticked by
     * setAvaliablePoints.
     */
    private var isCheckedBalance = false


    /**
     * Each branch that changes points or the checkboxes ends by rewriting tvBalancePay and
     * tvTotalMoney, so those rows follow the latest state.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.ivBack->onBackPressed()
            // Opens the address picker with request code 1. onActivityResult reads the chosen
            // address when the result code is 1.
            R.id.llChooseAddress->{
                var intent = Intent(this, AddressChooseActivity::class.java)
                intent.putExtra("integral","integral")
                intent.putExtra("addressId","")
                startActivityForResult(intent, 1)
            }
            // Ticking points recomputes the cap and refills the field with it, replacing any
            // amount typed earlier. Unticking sets the field to 0, splits with zero points and
            // disables both step buttons.
            R.id.aimcoLlIntPay->{
                isCheckedPoints = !isCheckedPoints
                setIvCheckedPoints(isCheckedPoints)
                if(isCheckedPoints){
                    if(isBlank(etIntegralNum.text.toString())){
                        showCustomToast("积分不能为空")
                        return
                    }else{
                        var maxIntegral = BigDecimal(integral.toString()).multiply(BigDecimal("100")).multiply(BigDecimal(amount.toString())).toLong()
                        if(avaliablePoints>maxIntegral){
                            maxIntegralNum=maxIntegral
                        }else if(avaliablePoints>0){
                            maxIntegralNum = avaliablePoints
                        }else{
                            maxIntegralNum = 0L
                        }

                        if(maxIntegralNum==0L){
                            isCheckedPoints = false
                            setIvCheckedPoints(isCheckedPoints)
                            ivPoint.setClickable(false)
                            ivJiahao.setClickable(false)
                            ivJiahao.setImageResource(R.mipmap.jiahao_d)
                            ivJianhao.setClickable(false)
                            ivJianhao.setImageResource(R.mipmap.jianhao_d)
                        }else{
                            isCheckedPoints = true
                            setIvCheckedPoints(isCheckedPoints)
                            ivJianhao.setClickable(true)
                            ivJianhao.setImageResource(R.mipmap.jianhao)
                            ivJiahao.setClickable(false)
                            ivJiahao.setImageResource(R.mipmap.jiahao_d)
                        }
                        etIntegralNum.setText(""+maxIntegralNum)
                        pay = getBalancePay(etIntegralNum.text.toString().toLong())
                        if(pay>avaliableBalance){
                            maxPay = avaliableBalance
                            tvBalancePay.text = getPrice(avaliableBalance)
                        }else{
                            maxPay= pay
                            tvBalancePay.text = getPrice(pay)
                        }
                    }
                }else{
                    etIntegralNum.setText("0")
                    etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                    pay = getBalancePay(0L)
                    if(pay>avaliableBalance){
                        maxPay = avaliableBalance
                        tvBalancePay.text = getPrice(avaliableBalance)
                    }else{
                        maxPay= pay
                        tvBalancePay.text = getPrice(pay)
                    }
                    setAddJianNoClickable()
                }
                tvTotalMoney.text = getPrice(pay)
            }
            // Minus lowers the field by 1000 points and stops at 0, for example 1500 → 500 → 0.
            // The button state is decided from the value before it is floored.
            R.id.ivJianhao->{
                if(isBlank(etIntegralNum.text.toString())){
                    showCustomToast("积分数量不能为空")
                    return
                }else{
                    // With no cap, taps only keep both buttons disabled and return before the
                    // totals are redrawn.
                    if(maxIntegralNum==0L){
                        ivJiahao.setClickable(false)
                        ivJiahao.setImageResource(R.mipmap.jiahao_d)
                        ivJianhao.setClickable(false)
                        ivJianhao.setImageResource(R.mipmap.jianhao_d)
                        return
                    }else{
                        var integralNum = etIntegralNum.text.toString().toLong()-1000L
                        if(integralNum<=0){
                            etIntegralNum.setText("0")
                            etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                        }else{
                            etIntegralNum.setText(""+integralNum)
                            etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                        }
                        if(integralNum<=0){
                            ivJianhao.setClickable(false)
                            ivJianhao.setImageResource(R.mipmap.jianhao_d)
                            ivJiahao.setClickable(true)
                            ivJiahao.setImageResource(R.mipmap.jiahao)
                        }else if(integralNum>=maxIntegralNum){
                            ivJianhao.setClickable(true)
                            ivJianhao.setImageResource(R.mipmap.jianhao)
                            ivJiahao.setClickable(false)
                            ivJiahao.setImageResource(R.mipmap.jiahao_d)
                        }else{
                            ivJianhao.setClickable(true)
                            ivJianhao.setImageResource(R.mipmap.jianhao)
                            ivJiahao.setClickable(true)
                            ivJiahao.setImageResource(R.mipmap.jiahao)
                        }
                        if(isCheckedPoints){
                            pay = getBalancePay(etIntegralNum.text.toString().toLong())
                            if(pay>avaliableBalance){
                                maxPay = avaliableBalance
                                tvBalancePay.text = getPrice(avaliableBalance)
                            }else{
                                maxPay= pay
                                tvBalancePay.text = getPrice(pay)
                            }
                        }else{
                            pay = getBalancePay(0L)
                            if(pay>avaliableBalance){
                                maxPay = avaliableBalance
                                tvBalancePay.text = getPrice(avaliableBalance)
                            }else{
                                maxPay= pay
                                tvBalancePay.text = getPrice(pay)
                            }
                        }
                    }
                }
                tvTotalMoney.text = getPrice(pay)
            }
            // Plus raises the field by 1000 and stops at the cap. With a cap of 1500, it goes 0 →
            // 1000 → 1500, and plus is then disabled.
            R.id.ivJiahao->{
                if(isBlank(etIntegralNum.text.toString())){
                    showCustomToast("积分数量不能为空")
                    return
                }else{
                    if(maxIntegralNum==0L){
                        ivJiahao.setClickable(false)
                        ivJiahao.setImageResource(R.mipmap.jiahao_d)
                        ivJianhao.setClickable(false)
                        ivJianhao.setImageResource(R.mipmap.jianhao_d)
                        return
                    }
                    var integralNum = etIntegralNum.text.toString().toLong()+1000L
                    if(integralNum>=maxIntegralNum){
                        etIntegralNum.setText(""+maxIntegralNum)
                        etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                    }else{
                        etIntegralNum.setText(""+integralNum)
                        etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                    }
                    if(integralNum<=0){
                        ivJianhao.setClickable(false)
                        ivJianhao.setImageResource(R.mipmap.jianhao_d)
                        ivJiahao.setClickable(true)
                        ivJiahao.setImageResource(R.mipmap.jiahao)
                    }else if(integralNum>=maxIntegralNum){
                        ivJianhao.setClickable(true)
                        ivJianhao.setImageResource(R.mipmap.jianhao)
                        ivJiahao.setClickable(false)
                        ivJiahao.setImageResource(R.mipmap.jiahao_d)
                    }else{
                        ivJianhao.setClickable(true)
                        ivJianhao.setImageResource(R.mipmap.jianhao)
                        ivJiahao.setClickable(true)
                        ivJiahao.setImageResource(R.mipmap.jiahao)
                    }
                    if(isCheckedPoints){
                        pay = getBalancePay(etIntegralNum.text.toString().toLong())
                        if(pay>avaliableBalance){
                            maxPay = avaliableBalance
                            tvBalancePay.text = getPrice(avaliableBalance)
                        }else{
                            maxPay= pay
                            tvBalancePay.text = getPrice(pay)
                        }
                    }else{
                        pay = getBalancePay(0L)
                        if(pay>avaliableBalance){
                            maxPay = avaliableBalance
                            tvBalancePay.text = getPrice(avaliableBalance)
                        }else{
                            maxPay= pay
                            tvBalancePay.text = getPrice(pay)
                        }
                    }
                }
                tvTotalMoney.text = getPrice(pay)
            }
            // Flips only the balance checkbox and redraws the split. pay itself does not depend on
            // this box; only showPwd, placeOrder and paySuccess read it.
            R.id.aimcoLlBalancePay->{
                isCheckedBalance = !isCheckedBalance
                setIvCheckedBalance(isCheckedBalance)
                if(isCheckedPoints){
                    if(isBlank(etIntegralNum.text.toString())){
                        showCustomToast("积分不能为空")
                        return
                    }else{
                        pay = getBalancePay(etIntegralNum.text.toString().toLong())
                        if(pay>avaliableBalance){
                            maxPay = avaliableBalance
                            tvBalancePay.text = getPrice(avaliableBalance)
                        }else{
                            maxPay= pay
                            tvBalancePay.text = getPrice(pay)
                        }
                    }
                }else{
                    pay = getBalancePay(0L)
                    if(pay>avaliableBalance){
                        maxPay = avaliableBalance
                        tvBalancePay.text = getPrice(avaliableBalance)
                    }else{
                        maxPay= pay
                        tvBalancePay.text = getPrice(pay)
                    }
                }
                tvTotalMoney.text = getPrice(pay)
            }
            // Checks that a payment method is chosen and, when points are ticked, that the field
            // is non-zero. It then starts the freshness chain with getBalance2.
            R.id.btnPay->{
                if(!isCheckedPoints&&!isCheckedBalance){
                    showCustomToast("请选择支付方式")
                }else{
                    if(isCheckedPoints){
                        if(isEmpty(etIntegralNum.text.toString())){
                            showCustomToast("积分不能为空")
                        }else{
                            var it = etIntegralNum.text.toString()
                            var pd = BigDecimal(it)
                            if(pd.compareTo(BigDecimal(0))==0){
                                showCustomToast("请选择正确的支付方式")
                            }else{
                                mPresenter?.getBalance2()
                            }
                        }
                    }else{
                        mPresenter?.getBalance2()
                    }
                }
            }
        }
    }

    /**
     * Swaps between the selected and unselected checkbox images. The boolean itself is kept in
     * isCheckedPoints.
     */
    private fun setIvCheckedPoints(b:Boolean){
        if(b){
            ivPoint.setImageResource(R.mipmap.common_cb_s)
        }else{
            ivPoint.setImageResource(R.mipmap.common_cb_n)
        }
    }

    private fun setIvCheckedBalance(b:Boolean){
        if(b){
            ivBalance.setImageResource(R.mipmap.common_cb_s)
        }else{
            ivBalance.setImageResource(R.mipmap.common_cb_n)
        }
    }

    /**
     * Reloads points through the presenter and redraws both checkboxes and the split from the
     * current fields when the screen returns, for example from recharge, address or security
     * screens. A blank points field counts as 0 here.
     */
    override fun onResume() {
        super.onResume()
        mPresenter?.getIntegral()
        setIvCheckedBalance(isCheckedBalance)
        setIvCheckedPoints(isCheckedPoints)
        if(isCheckedPoints){
            if(isBlank(etIntegralNum.text.toString())){
                pay = getBalancePay(0L)
            }else{
                pay = getBalancePay(etIntegralNum.text.toString().toLong())
            }
            if(pay>avaliableBalance){
                maxPay = avaliableBalance
                tvBalancePay.text = getPrice(avaliableBalance)
            }else{
                maxPay= pay
                tvBalancePay.text = getPrice(pay)
            }
        }else{
            pay = getBalancePay(0L)
            if(pay>avaliableBalance){
                maxPay = avaliableBalance
                tvBalancePay.text = getPrice(avaliableBalance)
            }else{
                maxPay= pay
                tvBalancePay.text = getPrice(pay)
            }
        }
            tvTotalMoney.text = getPrice(pay)
    }

    /**
     * Runs the clamp that the points TextWatcher posts. Case 1 forces 0 when there is no cap, and
     * case 2 clamps to 0..cap, updates the buttons and redoes the split.
     */
    private var handler = object:Handler(){
        override fun handleMessage(msg: Message?) {
            when(msg?.what){
                1->{
                    etIntegralNum.setText("0")
                    etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                    ivJiahao.setClickable(false)
                    ivJiahao.setImageResource(R.mipmap.jiahao_d)
                    ivJianhao.setClickable(false)
                    ivJianhao.setImageResource(R.mipmap.jianhao_d)
                    // The setText above fires the watcher again and queues another message.
                    // Clearing the queue drops it, so each edit is clamped only once.
                    removeCallbacksAndMessages(null)
                }
                2->{
                    // The field is read as a Long, so it is expected to hold only digits.
                    var integralNum = etIntegralNum.text.toString().toLong()
                    if(integralNum<=0){
                        etIntegralNum.setText("0")
                        etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                        ivJianhao.setImageResource(R.mipmap.jianhao_d)
                        ivJianhao.setClickable(false)
                        ivJiahao.setImageResource(R.mipmap.jiahao)
                        ivJiahao.setClickable(true)
                    }else if(integralNum>=maxIntegralNum){
                        etIntegralNum.setText(""+maxIntegralNum)
                        etIntegralNum?.setSelection(etIntegralNum?.text.toString().length)
                        ivJianhao.setImageResource(R.mipmap.jianhao)
                        ivJianhao.setClickable(true)
                        ivJiahao.setImageResource(R.mipmap.jiahao_d)
                        ivJiahao.setClickable(false)
                    }else{
                        ivJianhao.setImageResource(R.mipmap.jianhao)
                        ivJianhao.setClickable(true)
                        ivJiahao.setImageResource(R.mipmap.jiahao)
                        ivJiahao.setClickable(true)
                    }
                    if(isCheckedPoints){
                        pay = getBalancePay(etIntegralNum.text.toString().toLong())
                        if(pay>avaliableBalance){
                            maxPay = avaliableBalance
                            tvBalancePay.text = getPrice(avaliableBalance)
                        }else{
                            maxPay= pay
                            tvBalancePay.text = getPrice(pay)
                        }
                    }else{
                        pay = getBalancePay(0L)
                        if(pay>avaliableBalance){
                            maxPay = avaliableBalance
                            tvBalancePay.text = getPrice(avaliableBalance)
                        }else{
                            maxPay= pay
                            tvBalancePay.text = getPrice(pay)
                        }
                        // With points off, both step buttons stay disabled whatever has been
                        // typed.
                        setAddJianNoClickable()
                    }

                    tvTotalMoney.text = getPrice(pay)
                    // Clears the follow-up message queued by this case's own setText calls.
                    removeCallbacksAndMessages(null)
                }
            }
        }
    }

    /**
     * Converts points to yuan at 100 points per yuan and subtracts them from the subtotal, for
     * example 37.5 − 1500/100 = 22.5. An integer divided by 100 always has an exact decimal
     * result, so divide without a scale does not throw.
     */
    private fun getBalancePay(points:Long):Double{
        var dprice = BigDecimal(points.toString()).divide(BigDecimal("100"))
        return BigDecimal(goodPriceTotal.toString()).subtract(dprice).toDouble()
    }
    override fun createPresenter() {
        mPresenter = IntegralMallConfirmOrderPreImp()
    }

    /**地址*/
    private var codeProvince = ""
    /**详细地址*/
    private var addressDetail = ""
    /**地址备注*/
    private var addressRemark = ""
    /**
     * Id of the chosen address. It stays empty until an address is set, and onActivityResult
     * reloads it only when it is non-empty.
     */
    private var addressId = ""
    /**
     * Set from shipType in initEventAndData: 1 for types 1–2, 2 for types 3–5, otherwise -1.
     */
    private var status = -1

    /**
     * Switches on the result code, not the request code. A result of 1 carries a chosen
     * AddressBean, and 10000 reloads the current address through loadAddress.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode){
            1->{
                if(data!=null){
                    // The extra is cast directly to AddressBean, so a result of 1 has to carry it
                    // under the address key.
                    val b = data.getSerializableExtra("address") as AddressBean
                    if(b!=null){
                        llContact.visibility = View.VISIBLE
                        tvPersonName.text = b.fconsignee
                        if(isBlank(b.faddressremark)){
                            tvAddress.text = b.fprovincename+b.fcityname+b.fareaname+b.faddressdetail
                        }else{
                            tvAddress.text = b.fprovincename+b.fcityname+b.fareaname+b.faddressdetail+"("+b.faddressremark+")"
                        }
                        tvPersonPhone.text = b.fcontactway
                        // Stores the same parts as setDefaultAddress, so placeOrder sends
                        // whichever address was set last.
                        codeProvince = b.fprovincename+b.fcityname+b.fareaname
                        addressDetail = b.faddressdetail
                        addressRemark = b.faddressremark
                        addressId = b.fid
                    }
                }

            }
            10000->{
                if(addressId != "")mPresenter?.loadAddress(addressId)
            }
        }
    }

    /**
     * 关闭输入
     */
    fun closePwdInput(v:View){
        // Hides the keypad before clearing the field. The cleared text has length 0, so the
        // password watcher does not submit anything.
        acoLLPasswordLayout.visibility= View.GONE
        acoBalPwdInput.setText("")
    }

    /**
     * Shows the keypad layout; digits are entered through keyClick.
     */
    fun showPwdInput(){
        acoBalPwdInput.clearAnimation()
        acoLLPasswordLayout.visibility= View.VISIBLE
    }

    /**
     * 密码重置
     */
    fun reset(v:View){
        // Opens AccountSecurityActivity with from=10086 and request code 1, the same code the
        // address picker uses. onActivityResult tells the results apart by result code only.
        var b = Bundle()
        b.putInt("from",10086)
        openActivity(AccountSecurityActivity::class.java,b,1)
    }

    /**
     * Appends the tapped digit to the password field, with key_10 standing for 0. key_back removes
     * the last character when there is one. Reaching six characters triggers the password watcher.
     */
    fun keyClick(v:View){
        var code = acoBalPwdInput.text.toString()
        when (v.id) {
            R.id.key_1 ->acoBalPwdInput.setText(code+"1")
            R.id.key_2 ->acoBalPwdInput.setText(code+"2")
            R.id.key_3 ->acoBalPwdInput.setText(code+"3")
            R.id.key_4 ->acoBalPwdInput.setText(code+"4")
            R.id.key_5 ->acoBalPwdInput.setText(code+"5")
            R.id.key_6 ->acoBalPwdInput.setText(code+"6")
            R.id.key_7 ->acoBalPwdInput.setText(code+"7")
            R.id.key_8 ->acoBalPwdInput.setText(code+"8")
            R.id.key_9 ->acoBalPwdInput.setText(code+"9")
            R.id.key_10 ->acoBalPwdInput.setText(code+"0")
            R.id.key_back ->{
                if(code.length>0){
                    acoBalPwdInput.setText(code.substring(0,code.length-1))
                }
            }
        }
    }

    /**
     * Takes the clicked View and does nothing with it.
     */
    fun clickNone(v:View){

    }


    /**
     * Formats yuan as ¥ plus GetBigDecimal's text and sets the last two characters to 30 px scaled
     * to the screen. The scale is the smaller of width/720 and height/1280, so a 1080×1920 screen
     * gives 1.5 and 45 px.
     */
    fun getPrice(yuan:Double): SpannableStringBuilder {
        val wm: WindowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        val WIDTH = 720     // 参照设备的宽使用密度来适配
        val HEIGHT = 1280
        val ratioWidth = screenWidth.toFloat() / WIDTH    // 计算宽度缩放
        val ratioHeight = screenHeight.toFloat() / HEIGHT // 计算高度缩放
        val RATIO= Math.min(ratioWidth, ratioHeight)                    // 获取统一缩放比例
        var price = "¥"+GetBigDecimal.getBigDecimal(yuan)
        val spanBuilder = SpannableStringBuilder(price)
        // The span covers the final two characters. The ¥ prefix plus at least one character from
        // GetBigDecimal keeps the start index from going negative.
        spanBuilder.setSpan(TextAppearanceSpan(null, Typeface.NORMAL, Math.round(30 * RATIO), null, null),
                price.length-2, price.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return spanBuilder
    }

    /**
     * Joins the values with commas and no trailing comma, for example [a, b, c] → a,b,c. An empty
     * array gives an empty string, and empty elements keep their commas, so [a, "", c] → a,,c.
     */
    fun stringTo(array:Array<String>):String{
        var str = ""
        for(i in array.indices){
            if(i==array.size-1){
                str+=array[i]
            }else{
                str+=array[i]+","
            }
        }
        return str
    }

    /**
     * Null until initProgressDialog first builds the dialog.
     */
    var loadingDialog: Dialog? = null

    /**
     * The dialog is built once, while loadingDialog is null. Every call shows it again unless it
     * is already showing; closeLoadingView only dismisses it.
     */
    private fun initProgressDialog() {
        if(loadingDialog ==null){
            val inflater = LayoutInflater.from(this) //得到加载view
            val v: View = inflater.inflate(R.layout.loading_dialog, null) //加载布局

            val layout = v.findViewById<View>(R.id.dialog_view) as LinearLayout   // 加载布局
            val spaceshipImage = v.findViewById<View>(R.id.img) as ImageView   // 获取图片

            val tipTextView = v.findViewById<View>(R.id.tipTextView) as TextView  // 提示文字
            val hyperspaceJumpAnimation: Animation       // 加载动画
            = AnimationUtils.loadAnimation(this,R.anim.load_animation)

            // The animation starts once, when the dialog is built, and is not restarted on later
            // shows.
            spaceshipImage.startAnimation(hyperspaceJumpAnimation)    // 使用ImageView显示动画
            tipTextView.text = "加载中"

            loadingDialog = Dialog(this, R.style.loading_dialog)// 创建自定义样式dialog

            val lllayoutParams = LinearLayout.LayoutParams( // 设置布局
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)
            lllayoutParams.gravity= Gravity.CENTER
            loadingDialog?.setCanceledOnTouchOutside(false);//点击其他地方无法取消

            // The transparent window background leaves only the inflated layout visible.
            loadingDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            loadingDialog?.setContentView(layout,lllayoutParams)     // 设置布局
        }
        if(loadingDialog?.isShowing!!) return
        loadingDialog?.show()                                   // 显示对话框
    }

    /**
     * Passes what the success screen shows. Person, phone and address go only when the address
     * picker was visible, that is, for ship types other than 3 and 5. The points text with 积分
     * appended goes when points are ticked, the balance row when balance is ticked, and the
     * subtotal text always goes as total.
     */
    override fun paySuccess() {
        var bundle = Bundle()
        if(llChooseAddress.visibility==View.VISIBLE){
            bundle.putString("person",tvPersonName.text.toString())
            bundle.putString("phone",tvPersonPhone.text.toString())
            bundle.putString("address",tvAddress.text.toString())
        }
        if(isCheckedPoints){
            bundle.putString("integral",etIntegralNum.text.toString()+"积分")
        }
        if(isCheckedBalance){
            bundle.putString("balance",tvBalancePay.text.toString())
        }
        bundle.putString("total",tvSubtotal.text.toString())
        openActivity(IntegralPaySuccessActivity::class.java,bundle)
    }
}
