/*
 * Shows a checkout screen for a list of child orders, saves them as one order, and then takes
 * payment from the account balance, from Alipay, WeChat or a bound bank card, or from the balance
 * mixed with one of those. calOrder sums the totals, and the address comes from the presenter or
 * from AddressChooseActivity. Once saved, payOrder slides the pay sheet in. setBalance decides
 * which pay options are open and wires the pay button through canPay and canNotPay; a tap then
 * routes to the balance password pad, a pay SDK or the bank SMS-code flow. Results return through
 * toPay, the Alipay handler, onNewIntent and checkOrder, all sharing mutable fields such as money,
 * balence, payedBalance, thirdPayWay and isBalancePay.
 */
package com.example.djkg.index.confirmorder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import com.alipay.sdk.app.PayTask
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.BalanceRechargeBean
import com.example.djkg.bean.BankCardBean
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.PayResultBean
import com.example.djkg.bean.User
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.main.MainActivity
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.me.address.AddressChooseActivity
import com.example.djkg.me.balance.AddCardActivity
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.PayResult
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.PwdInputView
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask
import android.content.Intent
import kotlinx.android.synthetic.main.activity_confirm_order.*
import org.json.JSONObject

class ConfirmOrderActivity : BaseActivity<ConfirmOrderAcPresenterImpl>(),
        BaseContract.ConfirmOrderAcView {

    /**
     * Sum of famountprice over orderList, filled by calOrder; it is kept as a Double but turned
     * into a BigDecimal through its string form for arithmetic.
     */
    var money: Double = 0.0
    /**
     * Sum of fgiveintegral over the orders, also accumulated by calOrder.
     */
    var integral: Int = 0
    var orderList: MutableList<ChildOrderModel> = mutableListOf()
    /**
     * Whether the order list is fully expanded; the header button reads it to choose the next
     * state and label.
     */
    var isShowAll = false
    private var timer: Timer? = null
    /**
     * Seconds left in the SMS-code countdown; the timer thread posts the current value to handle
     * and then decrements it.
     */
    private var jishi = 0
    var isBalancePay = false
    var isThirdPay = false
    /**
     * View id of the PwdInputView that keyClick types into, or -1 while no pad has been opened.
     */
    var inputEd = -1
    /**
     * Read from the "from" extra; 10086 switches initEventAndData and setBalance to the path where
     * the order, address and part already paid come in the intent.
     */
    var from = 0
    /**
     * Empty means no address is chosen, and the confirm button then refuses to save.
     */
    var addressId = ""
    var orderNumber = ""
    /**
     * Order id passed to every pay call; set by payOrder or, on the 10086 path, from the intent.
     */
    var forderid = ""
    var orderkeyarea = 0
    /**
     * Sets isShowAll and the header label together, so the label always names the action the next
     * tap performs.
     */
    fun showOpen(isOpen: Boolean) {
        if (isOpen) {
            isShowAll = true
            shlBtnAdd.text = "批量收起"
        } else {
            isShowAll = false
            shlBtnAdd.text = "批量展开"
        }
    }

    var adapter: PayWayAdapter? = null
    override fun getLayout(): Int {
        return R.layout.activity_confirm_order
    }

    /**
     * Reads the orders, shows totals and wires every control, then asks the presenter for bank
     * cards, balance and address. The pay button is disabled at the end and only setBalance or a
     * list selection enables it.
     */
    override fun initEventAndData() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        shlTvTitle.text = "确认订单"
        shlBtnAdd.text = "批量展开"
        from = intent.getIntExtra("from", 0)
        // The cast is unchecked, and the list must hold at least one order, since orders[0]
        // supplies the area key and, on the 10086 path, the address.
        val orders = intent.getSerializableExtra("orders") as MutableList<ChildOrderModel>
        orderList.clear()
        orderList.addAll(orders)
        // calOrder adds onto money and integral, so it runs once here while both are still zero.
        calOrder()
        val oAdapter = ConfirmOrderAdapter(this, orderList)
        acoLlflOrderList.setAdapter(oAdapter)

        acoLLChooseAddr.setOnClickListener {
            val bundle = Bundle()
            // The chooser gets the first order's fgroupareaid as keyarea and the current
            // addressId.
            bundle.putInt("keyarea", orders[0].fgroupareaid)
            bundle.putString("addressId", addressId)
            openActivity(AddressChooseActivity::class.java, bundle, 1)
        }

        acoTvCount.text = orderList.size.toString() + "件"
        shlBtnAdd.setOnClickListener {
            // The adapter gets the state before it flips, then the flag and label switch together.
            oAdapter.showAllMore(isShowAll)
            if (isShowAll) {
                isShowAll = false
                shlBtnAdd.text = "批量展开"
            } else {
                isShowAll = true
                shlBtnAdd.text = "批量收起"
            }
        }
        // The pay sheet height is needed by the slide animations and is only known after layout.
        // The listener removes itself so it runs once, and removeOnGlobalLayoutListener needs API
        // 16.
        acoLLPayLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            @RequiresApi(16)
            override fun onGlobalLayout() {
                sHeight = acoLLPayLayout.height
                acoLLPayLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        alpTvConfirm.setOnClickListener {
            if ("" == addressId) {
                showCustomToast("未选择地址")
            } else {
                doSaveOrder()
            }

        }
        acoBankCodeInput.showBg(false)
        acoBankCodeInput.setShadowPasswords(true)
        // Closing the sheet counts as a cancel and opens MainActivity with state 1, as toSeeOrder
        // does.
        acoLLPayClose.setOnClickListener {
            showCustomToast("支付取消")
            val bundle = Bundle()
            bundle.putInt("state", 1)
            openActivity(MainActivity::class.java, bundle)
        }

        acoTvPwdReset.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("from", 10086)
            openActivity(AccountSecurityActivity::class.java, bundle, 1)
        }

        // With an empty stored parentId the user gets Alipay, WeChat and bank cards; otherwise the
        // list, add-card and password-reset controls are hidden and only the balance can pay.
        if ("" == SharedPreferencesManager.getInstance().getData(this, "user", "parentId")) {
            payWayList = mutableListOf()
            payWayList.add("支付宝")
            payWayList.add("微信")
            // One false per entry, so no third-party way starts checked.
            for (i in 0..(payWayList.size - 1)) {
                checkList.add(false)
            }
            adapter = PayWayAdapter(this, payWayList, checkList)
            acoLvPay.adapter = adapter
            acoTvAddBankCard.setOnClickListener {
                openActivity(AddCardActivity::class.java, Bundle(), 10086)
            }
            // Cards arrive in refreshCardList, which appends them after the two fixed entries.
            mPresenter?.getBankCard()
        } else {
            acoLvPay.visibility = View.GONE
            acoTvAddBankCard.visibility = View.GONE
            acoTvPwdReset.visibility = View.INVISIBLE
        }
        // The balance is fetched on both paths; its reply, setBalance, decides which pay options
        // open.
        mPresenter?.getBalance()
        // Here the order already exists: the address comes from the order, the pay sheet opens at
        // once without saving, and payedBalance comes from the "balance" extra, or "0.0" when it
        // is absent.
        if (from == 10086) {
            val order = orders[0]
            acoTvAddress.text = order.fcodeprovince + order.faddressdetail + if (order.faddressremark != "") "(" + order.faddressremark + ")" else ""
            acoTvName.text = order.fconsignee
            acoTvPhone.text = order.fcontactway
            acoLLPayLayoutBg.visibility = View.VISIBLE
            acoLLPayLayout.visibility = View.VISIBLE
            orderkeyarea = intent.getIntExtra("orderkeyarea", 0)
            forderid = intent.getStringExtra("forderid")
            payedBalance = BigDecimal(if (intent.getStringExtra("balance") != null) intent.getStringExtra("balance") else "0.0")
        } else {
            // Otherwise the default address for the first order's area fills the header via
            // setDefaultAddress.
            mPresenter?.getDefaultAddress(orderList[0].fgroupareaid)
        }
        canNotPay()
    }

    override fun clearPwd() {
        acoBalPwdInput!!.setText("")
    }

    /**
     * Sends the address, order count, total and points as strings along with the full order list.
     */
    override fun doSaveOrder() {
        mPresenter?.saveorder(addressId, orderList.size.toString(), money.toString(), integral.toString(), orderList)
    }

    /**
     * Disables the resend button and starts a one-second timer, cancelling any earlier one.
     * Starting from 60, it posts 60, 59, … down to 0, and handle re-enables the button on 0.
     */
    fun showGetCodeProgress() {
        acoTvBankGetCode.isEnabled = false
        jishi = 60
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                handle.sendEmptyMessage(jishi--)
            }
        }, 0, 1000)
    }

    /**
     * Created during construction on the main thread, so messages from the Timer thread are
     * handled there. msg.what is the seconds left; 0 restores the button and stops the timer.
     */
    val handle = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what != 0) {
                acoTvBankGetCode.text = msg?.what.toString() + "秒后重新发送"
                acoTvBankGetCode.setTextColor(GetResourcesUtil.getColor(this@ConfirmOrderActivity, R.color.text_gray))
            } else {
                acoTvBankGetCode.isEnabled = true
                acoTvBankGetCode.setTextColor(GetResourcesUtil.getColor(this@ConfirmOrderActivity, R.color.appBg))
                acoTvBankGetCode.text = "获取验证码"
                timer?.cancel()
            }
        }
    }

    /**
     * Colours the pay button and sets its tap handler. The handler reads the balance radio and the
     * list choice at tap time, since either can change after canPay runs.
     */
    fun canPay() {
        acoTvToPay.setBackgroundResource(R.color.appBg)
        acoTvToPay.setOnClickListener {
            isBalancePay = aoRbSeriesNo.isChecked
            if (adapter != null) {
                thirdPayWay = adapter!!.getChecked()
            }
            // -1 from getChecked means no third-party way is selected.
            isThirdPay = when (thirdPayWay) {
                -1 -> false
                else -> true
            }
            // Balance alone opens the password pad; with neither option chosen a tap does nothing.
            if (isBalancePay && !isThirdPay) {
                showPwdInput()
            }
            if (isThirdPay) {
                if (isBalancePay) {
                    // Checks only the third-party part, for example a total of 150000 with a
                    // balance of 30000 leaves 120000, which is over 100000, so the dialog shows
                    // and nothing is paid.
                    if (BigDecimal(money.toString()).subtract(balence).toDouble() > 100000) {
                        showDialog("超过10万限额，无法支付", "", "确定", null, null)
                        return@setOnClickListener
                    }
                }
                if (!isBalancePay) {
                    if (thirdPayAmount() > 100000) {
                        showDialog("超过10万限额，无法支付", "", "确定", null, null)
                        return@setOnClickListener
                    }
                }
                // 0 and 1 are the two fixed list entries; from 2 on, entries are cards, so
                // position 2 maps to bankcardList[0].
                when (thirdPayWay) {
                    0 -> getAliPay()
                    1 -> getWeChatPay()
                    else -> {
                        val card = bankcardList[thirdPayWay - 2]
                        inputEd = acoBankCodeInput.id
                        showBankCodeInput(card)
                    }
                }
            }
        }
    }


    /**
     * Grey button with no listener, so taps do nothing.
     */
    fun canNotPay() {
        acoTvToPay.setBackgroundResource(R.color.grey)
        acoTvToPay.setOnClickListener(null)
    }

    var balence: BigDecimal = BigDecimal(0)
    var verifyCheckCode = ""
    /**
     * Stores and shows the balance, then sets the rules by case: the 10086 path with balance
     * already paid, zero balance, and balance below or covering the total.
     */
    override fun setBalance(s: String) {
        balence = BigDecimal(s)
        acoTvBalance.text = "¥" + balence.toPlainString()
        // The balance part is already paid, so the radio is locked and only a list choice enables
        // pay; for example 500 total less 200 paid shows "还差¥300.0".
        if (from == 10086 && payedBalance.compareTo(BigDecimal(0)) != 0) {
            aoRbSeriesNo.isEnabled = false
            aoRbSeriesNo.isClickable = false
            acoLlBalence.setOnClickListener(null)
            canNotPay()
            acoLvPay.setOnItemClickListener { parent, view, position, id ->
                adapter?.checkItem(position)
                canPay()
                acoTvToPay.text = "立即支付"
            }
            acoTvToPay.text = "还差¥" + BigDecimal(money.toString()).subtract(payedBalance) + ",请选择第三方支付方式"
        } else {
            // A zero balance cannot be chosen; paying needs a list selection.
            if (balence.compareTo(BigDecimal(0)) == 0) {
                aoRbSeriesNo.isEnabled = false
                aoRbSeriesNo.isClickable = false
                acoLlBalence.setOnClickListener(null)
                aoRbSeriesNo.isEnabled = false
                aoRbSeriesNo.isClickable = false
                acoLvPay.setOnItemClickListener { parent, view, position, id ->
                    adapter?.checkItem(position)
                    canPay()
                    acoTvToPay.text = "立即支付"
                }
            } else {
                // Tapping the balance row toggles the radio, which fires the listener set below.
                acoLlBalence.setOnClickListener {
                    aoRbSeriesNo.performClick()
                }
                acoLvPay.setOnItemClickListener { parent, view, position, id ->
                    adapter?.checkItem(position)
                    canPay()
                    acoTvToPay.text = "立即支付"
                }
            }
            // The balance is below the total, for example 200 of 500: checking it without a
            // third-party way keeps pay disabled and shows the 300.0 still needed.
            if (balence.compareTo(BigDecimal(money.toString())) == -1) {
                aoRbSeriesNo.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        if (null == adapter || adapter!!.getChecked() == -1) {
                            canNotPay()
                            acoTvToPay.text = BigDecimal(money.toString()).subtract(balence).let {
                                // Users with a non-empty parentId have no list to choose from, so
                                // the prompt leaves out the request to pick a way.
                                if ("" == SharedPreferencesManager.getInstance().getData(this, "user", "parentId")) {
                                    "还差¥" + it + ",请继续选择支付方式"
                                } else {
                                    "还差¥" + it
                                }
                            }
                        } else {
                            canPay()
                            acoTvToPay.text = "立即支付"
                        }
                        acoLvPay.setOnItemClickListener { parent, view, position, id ->
                            adapter?.checkItem(position)
                            canPay()
                            acoTvToPay.text = "立即支付"
                        }
                    } else {
                        acoTvToPay.text = "立即支付"
                        acoLvPay.setOnItemClickListener { parent, view, position, id ->
                            adapter?.checkItem(position)
                            canPay()
                            acoTvToPay.text = "立即支付"
                        }
                    }
                }
            } else {
                // The balance covers the total, so checking it enables pay alone, clears any list
                // choice and blocks list taps. Unchecking reopens the list and disables pay unless
                // a way is already checked.
                aoRbSeriesNo.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        canPay()
                        adapter?.clearItem()
                        acoLvPay.setOnItemClickListener(null)
                        acoTvToPay.text = "立即支付"
                    } else {
                        if (null == adapter || adapter!!.getChecked() == -1) {
                            canNotPay()
                        }
                        acoLvPay.setOnItemClickListener { parent, view, position, id ->
                            adapter?.checkItem(position)
                            canPay()
                        }
                    }
                }
            }
        }
        // performClick fires the checked-change listener set above, so that listener must be in
        // place before this runs. A positive balance is therefore checked by default and the pay
        // button updates at once, unless the option is locked because balance was already paid.
        if (balence.compareTo(BigDecimal(0)) == 1 && aoRbSeriesNo.isEnabled) {
            aoRbSeriesNo.performClick()
        }
    }

    /**
     * Takes the saved order's id and area key, which later pay calls need, and slides the pay
     * sheet in.
     */
    override fun payOrder(forderid: String, fkeyarea: Int) {
        this.forderid = forderid
        orderkeyarea = fkeyarea
        showPayWay()
    }

    override fun refreshCardList(mutableList: MutableList<BankCardBean>) {
        // The checked method is found again by name, since the card list may change.
        val checkedWay = payWayList.getOrNull(adapter?.getChecked() ?: -1)
        // The lists are changed in place, and they are the same objects given to PayWayAdapter, so
        // notifyDataSetChanged shows the new entries.
        bankcardList.clear()
        bankcardList.addAll(mutableList)
        payWayList.clear()
        payWayList.add("支付宝")
        payWayList.add("微信")
        for (card in bankcardList) {
            payWayList.add(card.fbankName + "(" + card.ftailCardId + ")")
        }
        checkList.clear()
        for (i in 0..(payWayList.size - 1)) {
            // If "微信" was checked it stays checked; a checked card that is no longer listed leaves
            // nothing checked.
            checkList.add(payWayList[i] == checkedWay)
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Asks the presenter to confirm payment for forderid; reached after an Alipay 9000 status and
     * after a successful onNewIntent.
     */
    override fun checkOrder() {
        mPresenter?.checkOrderPay(forderid, orderkeyarea)
    }

    /**
     * The success page receives the result plus the name, phone and address text currently shown.
     */
    override fun saveResultBack(payResultBean: PayResultBean) {
        val bundle = Bundle()
        bundle.putSerializable("payResult", payResultBean)
        bundle.putString("name", acoTvName.text.toString())
        bundle.putString("phone", acoTvPhone.text.toString())
        bundle.putString("address", acoTvAddress.text.toString())
        openActivity(PaySuccessActivity::class.java, bundle, 1)
    }

    /**
     * Adds each amount through its string form, so 0.1 + 0.2 gives 0.3, not the Double sum
     * 0.30000000000000004.
     */
    fun calOrder() {
        acoTvCount.text = orderList.size.toString() + "件"
        for (order in orderList) {
            money = BigDecimal(money.toString()).add(BigDecimal((order.famountprice).toString())).toDouble()
            integral += order.fgiveintegral
        }
        acoTvTotalCount.text = "¥" + BigDecimal(money.toString()).toPlainString()
        acoTvPrice.text = "¥" + BigDecimal(money.toString()).toPlainString()
        acoTvPayPrice.text = "¥" + BigDecimal(money.toString()).toPlainString()
        acoTvTotalIntegral.text = integral.toString() + "积分"
    }

    fun showAnimator() {
        // An empty listener makes the backdrop clickable, so it takes taps meant for views beneath
        // it.
        acoLLPayLayoutBg.setOnClickListener { }
        acoLLPayLayoutBg.visibility = View.VISIBLE
        // sHeight must already be measured; the sheet slides from sHeight below its place up to 0
        // over 350 ms and becomes visible when the animation starts.
        val sViewTransYShowAnim = ObjectAnimator.ofFloat(acoLLPayLayout, "translationY",
                sHeight!!.toFloat(), 0f)
        sViewTransYShowAnim.duration = 350
        sViewTransYShowAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                acoLLPayLayout.visibility = View.VISIBLE
            }
        })
        sViewTransYShowAnim.start()
    }

    fun hideAnimator() {
        // The reverse slide; the sheet and backdrop become invisible only once it ends.
        val sViewTransYHidenAnim = ObjectAnimator.ofFloat(acoLLPayLayout, "translationY",
                0f, sHeight!!.toFloat())
        sViewTransYHidenAnim.duration = 350
        sViewTransYHidenAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                acoLLPayLayoutBg.visibility = View.INVISIBLE
                acoLLPayLayout.visibility = View.INVISIBLE
            }
        })
        sViewTransYHidenAnim.start()
    }

    override fun setDefaultAddress(dAddress: AddressBean?) {
        // A null reply leaves the current address and addressId unchanged.
        if (dAddress != null) {
            address = dAddress
            acoTvAddress.text = dAddress.fprovincename + dAddress.fcityname + dAddress.fareaname + dAddress.faddressdetail + if (dAddress.faddressremark != "") "(" + dAddress.faddressremark + ")" else ""
            acoTvName.text = dAddress.fconsignee
            acoTvPhone.text = dAddress.fcontactway
            addressId = dAddress.fid
        }
    }

    var address = AddressBean()
    /**
     * The checks below are independent, so one result can trigger more than one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 1 must carry an AddressBean under "address", since the cast does not
        // allow null.
        if (resultCode == 1 && resultCode != OverbookingActivity.REQUEST) {
            address = data?.getSerializableExtra("address") as AddressBean
            acoTvAddress.text = address.fprovincename + address.fcityname + address.fareaname + address.faddressdetail + if (address.faddressremark != "") "(" + address.faddressremark + ")" else ""
            acoTvName.text = address.fconsignee
            acoTvPhone.text = address.fcontactway
            addressId = address.fid
        }
        // AddCardActivity is opened with 10086, so returning from it reloads the cards.
        if (requestCode == 10086) {
            mPresenter?.getBankCard()
        }
        // Passes this result on to the caller and closes the screen.
        if (requestCode == 1 && resultCode == OverbookingActivity.REQUEST) {
            setResult(OverbookingActivity.REQUEST)
            finish()
        }
        // With an address already chosen, it is fetched again and re-checked in setOneAddress.
        if (requestCode == 1 && resultCode == 10000 && "" != addressId) {
            mPresenter?.getOneAddress(addressId)
        }
    }

    override fun setOneAddress(dAddress: AddressBean?) {
        // The address is kept only if its fcodecity equals the first order's area key; otherwise
        // it is cleared, and the confirm button will then report that no address is chosen.
        if (dAddress != null && dAddress.fcodecity == orderList[0].fgroupareaid) {
            address = dAddress
            acoTvAddress.text = dAddress.fprovincename + dAddress.fcityname + dAddress.fareaname + dAddress.faddressdetail + if (dAddress.faddressremark != "") "(" + dAddress.faddressremark + ")" else ""
            acoTvName.text = dAddress.fconsignee
            acoTvPhone.text = dAddress.fcontactway
            addressId = dAddress.fid
        } else {
            acoTvAddress.text = ""
            acoTvName.text = ""
            acoTvPhone.text = "选择地址"
            addressId = ""
        }
    }

    override fun createPresenter() {
        mPresenter = ConfirmOrderAcPresenterImpl()
    }

    fun clickNone(v: View) {

    }

    /**
     * Dismissing the code pad cancels payment and leads to the order list.
     */
    fun closeBankInput(v: View) {
        acoLLBankCodeLayout.visibility = View.GONE
        showCustomToast("支付取消")
        toSeeOrder()
    }

    fun closePwdInput(v: View) {
        acoLLPasswordLayout.visibility = View.GONE
        showCustomToast("支付取消")
        toSeeOrder()
    }

    // On-screen keypad: edits whichever input (bank code or balance password) is active
    fun keyClick(v: View) {

        // Starts aimed at the bank-code input and ignores keys while inputEd is -1. key_10 types
        // 0, and back deletes the last character, doing nothing on empty input. No length limit is
        // set here; the balance watcher reacts at six characters.
        var code = ""
        var inputPwd: PwdInputView = acoBankCodeInput
        if (inputEd != -1) {
            if (inputEd == R.id.acoBankCodeInput) {
                code = acoBankCodeInput.getText().toString()
                inputPwd = acoBankCodeInput
            }
            if (inputEd == R.id.acoBalPwdInput) {
                code = acoBalPwdInput.getText().toString()
                inputPwd = acoBalPwdInput
            }
            when (v.id) {
                R.id.key_1 -> {
                    inputPwd.setText(code + "1")
                }
                R.id.key_2 -> {
                    inputPwd.setText(code + "2")
                }
                R.id.key_3 -> {
                    inputPwd.setText(code + "3")
                }
                R.id.key_4 -> {
                    inputPwd.setText(code + "4")
                }
                R.id.key_5 -> {
                    inputPwd.setText(code + "5")
                }
                R.id.key_6 -> {
                    inputPwd.setText(code + "6")
                }
                R.id.key_7 -> {
                    inputPwd.setText(code + "7")
                }
                R.id.key_8 -> {
                    inputPwd.setText(code + "8")
                }
                R.id.key_9 -> {
                    inputPwd.setText(code + "9")
                }
                R.id.key_10 -> {
                    inputPwd.setText(code + "0")
                }
                R.id.key_back -> {
                    if (code.length > 0) {
                        inputPwd.setText(code.substring(0, code.length - 1))
                    }
                }

            }
        }

    }

    fun showPayWay() {
        showAnimator()

    }

    fun showPwdInput() {
        // Sets the keypad target before showing the pad, then checks that a pay password exists
        // and hides the pay sheet.
        inputEd = acoBalPwdInput.id
        acoLLPasswordLayout.visibility = View.VISIBLE
        checkPayPassword()
        hideAnimator()
        acoBalPwdInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // For example, typing the sixth digit submits balancePay with the whole total and
                // that password.
                if (s != null && s.length == 6) {
                    mPresenter?.balancePay(forderid, money, s.toString(), orderkeyarea)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }
        })
    }

    fun checkPayPassword() {
        // Only users with an empty parentId are checked.
        if ("" == SharedPreferencesManager.getInstance().getData(this, "user", "parentId")) {
            mPresenter?.getIsPayPwd()
        }
    }

    override fun setIsPayPwd(user: User) {
        // A null or empty fpayPassword prompts to open AccountSecurityActivity, with request code
        // 1.
        if (user.fpayPassword == null || "" == user.fpayPassword) {
            showDialog("未设置支付密码哦", "取消", "去设置", null, object : OnConfirmListener {
                override fun confirm() {
                    val bundle = Bundle()
                    bundle.putInt("from", 10086)
                    openActivity(AccountSecurityActivity::class.java, bundle, 1)
                }

            })
        }
    }

    /**
     * Card positions match list positions minus two, and checkList runs parallel to payWayList.
     */
    var bankcardList: MutableList<BankCardBean> = mutableListOf()
    var payWayList: MutableList<String> = mutableListOf()
    val checkList: MutableList<Boolean> = mutableListOf()
    /**
     * Requests an SMS code at once and wires resend to the same request. Paying needs both a typed
     * code and the verifyCheckCode that bankPay stored from the reply.
     */
    fun showBankCodeInput(card: BankCardBean) {
        // fphone needs at least 11 characters for these substrings; "12345678901" shows as
        // "123****8901".
        acoTvBankPhone.text = card.fphone.substring(0, 3) + "****" + card.fphone.substring(7, 11)
        acoTvBankGetCode.setOnClickListener {
            if (isBalancePay) {
                // In a mixed payment the card covers the total less the balance, and the balance
                // amount is sent alongside.
                mPresenter?.mixPay(forderid, "BANK", "CMB", card.fbindId, BigDecimal(money.toString()).subtract(balence).toDouble(), "团购订单", balence.toDouble(), 30, orderkeyarea)
            } else {
                mPresenter?.thirdPay(forderid, "BANK", "CMB", card.fbindId, thirdPayAmount(), "团购订单", 3, orderkeyarea)
            }
        }
        acoTvBankPay.setOnClickListener {
            val verifyCode = acoBankCodeInput.getText().toString()
            if ("" == verifyCode) {
                showCustomToast("请输入验证码")
            } else if ("" == verifyCheckCode) {
                showCustomToast("支付失败，请稍后重试")
            } else {
                // The amount equals what was requested, since thirdPayAmount also subtracts the
                // balance when isBalancePay is set.
                mPresenter?.payBankDeductions(orderNumber, card.fbindId, thirdPayAmount(), verifyCheckCode, verifyCode)

            }
        }
        if (isBalancePay) {
            mPresenter?.mixPay(forderid, "BANK", "CMB", card.fbindId, BigDecimal(money.toString()).subtract(balence).toDouble(), "团购订单", balence.toDouble(), 30, orderkeyarea)
        } else {
            mPresenter?.thirdPay(forderid, "BANK", "CMB", card.fbindId, thirdPayAmount(), "团购订单", 3, orderkeyarea)
        }
    }

    /**
     * Dispatches on the thirdPayWay read at the last pay tap; a card stores the code details,
     * shows the code pad and hides the sheet.
     */
    override fun toPay(orderInfo: BalanceRechargeBean) {
        when (thirdPayWay) {
            0 -> aliPay(orderInfo.result)
            1 -> weChatPay(orderInfo.result)
            else -> {
                bankPay(orderInfo)
                acoLLBankCodeLayout.visibility = View.VISIBLE
                hideAnimator()
            }
        }
    }

    fun bankPay(orderInfo: BalanceRechargeBean) {
        showCustomToast("验证码已发送")
        showGetCodeProgress()
        // payOrder must be present in the reply, or this throws.
        orderNumber = orderInfo.payOrder?.orderNumber!!
        verifyCheckCode = orderInfo.result
    }

    /**
     * The part a third party pays: the total less the balance paid along with it, or less what was
     * already paid from balance when an order is resumed.
     */
    fun thirdPayAmount(): Double {
        // For example a resumed order of 500 with 200 already paid gives 300; with the balance
        // radio checked and a balance of 200 it also gives 300.
        return BigDecimal(money.toString()).subtract(if (isBalancePay) balence else payedBalance).toDouble()
    }

    fun getAliPay() {
        if (isBalancePay) {
            // Same split as the bank path, sent with the ALI channel.
            mPresenter?.mixPay(forderid, "ALI", "SDK", "", BigDecimal(money.toString()).subtract(balence).toDouble(), "团购订单", balence.toDouble(), 20, orderkeyarea)
        } else {
            mPresenter?.thirdPay(forderid, "ALI", "SDK", "", thirdPayAmount(), "团购订单", 2, orderkeyarea)
        }
    }

    private val SDK_PAY_FLAG = 1
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        // Handles the string Alipay returns: 9000 leads to checkOrder, 8000 shows a pending
        // notice, 6001 a cancel, and any other status a failure; all but 9000 then go to the order
        // list.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val payResult = PayResult(msg.obj as String)
                    payResult.getResult()
                    val resultStatus = payResult.getResultStatus()
                    when (resultStatus) {
                        "9000" -> checkOrder()
                        "8000" -> {
                            showToast("支付结果确认中,请稍后查看余额")
                            toSeeOrder()
                        }
                        "6001" -> {
                            showToast("支付取消")
                            toSeeOrder()
                        }
                        else -> {
                            showToast("支付失败")
                            toSeeOrder()
                        }
                    }
                }
            }
        }
    }

    fun aliPay(orderInfo: String) {
        // PayTask.pay blocks until the user finishes, so it runs on a new thread and posts its
        // result to mHandler; an empty orderInfo fails at once.
        if ("" != orderInfo) {
            val payRunnable = Runnable {
                val alipay = PayTask(this@ConfirmOrderActivity)
                val result = alipay.pay(orderInfo, true)
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                mHandler.sendMessage(msg)
            }

            val payThread = Thread(payRunnable)
            payThread.start()
        } else {
            showCustomToast("支付失败")
            toSeeOrder()
        }
    }

    /**
     * Opens MainActivity with state 1; every cancel and failure path ends here.
     */
    override fun toSeeOrder() {
        val bundle = Bundle()
        bundle.putInt("state", 1)
        openActivity(MainActivity::class.java, bundle)
    }

    var api: IWXAPI? = null

    fun getWeChatPay() {
        if (isBalancePay) {
            mPresenter?.mixPay(forderid, "WX", "SDK", "", BigDecimal(money.toString()).subtract(balence).toDouble(), "团购订单", balence.toDouble(), 10, orderkeyarea)
        } else {
            mPresenter?.thirdPay(forderid, "WX", "SDK", "", thirdPayAmount(), "团购订单", 1, orderkeyarea)
        }
    }

    fun weChatPay(orderInfo: String) {
        if ("" != orderInfo) {
            // Each key must be present in orderInfo, or JSONObject.getString throws. Without
            // WeChat installed only a toast shows and the screen stays.
            if (null != api && api!!.isWXAppInstalled) {
                val json = JSONObject(orderInfo)
                val request = PayReq()
                request.appId = json.getString("appid")
                request.partnerId = json.getString("partnerid")
                request.prepayId = json.getString("prepayid")
                request.packageValue = json.getString("package")
                request.nonceStr = json.getString("noncestr")
                request.timeStamp = json.getString("timestamp")
                request.sign = json.getString("sign")
                request.extData = "orderPay"
                api?.sendReq(request)
            } else {
                showCustomToast("未安装微信")
            }
        } else {
            showCustomToast("支付失败")
            toSeeOrder()
        }
    }

    /**
     * Handles an intent carrying "success" and "msg" extras; a missing "success" counts as true
     * and leads to checkOrder.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (intent.getBooleanExtra("success", true)) {
                checkOrder()
            } else {
                showCustomToast(intent.getStringExtra("msg"))
                val bundle = Bundle()
                bundle.putInt("state", 1)
                openActivity(MainActivity::class.java, bundle)
            }
        }
    }

    /**
     * -1 for none, 0 Alipay, 1 WeChat, 2 and above a bank card.
     */
    var thirdPayWay = -1

    /**
     * Balance already paid toward this order; it is non-zero only on the 10086 path.
     */
    var payedBalance = BigDecimal("0")
    /**
     * Null until the first layout pass, and both slide animations need it.
     */
    var sHeight: Int? = null

    override fun onDestroy() {
        // Stops the countdown and drops queued messages, so no tick touches views after the screen
        // is destroyed.
        timer?.cancel()
        handle.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
