/*
 * Runs a bank-card balance top-up: it loads the user's cards through the presenter, records the
 * card tapped in the list, and requests a recharge for the chosen card when Next is pressed. A
 * slide-in panel with an on-screen keypad collects a six-digit verification code and submits it as
 * a deduction. show(), check() and checkSuccess() are the view callbacks of
 * BaseContract.ChooseCardAcView and drive the panel, a loading dialog and the final navigation.
 * fbindId and fphone are shared between the list click and those later steps, so a card must be
 * picked before Next or show() has meaningful data.
 */
package com.example.djkg.me.balance

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.BankCardBean
import com.example.djkg.me.integral.ChooseCardListAdapter
import com.example.djkg.util.MDLinearRvDividerDecoration
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.PwdInputView

import kotlinx.android.synthetic.main.activity_choose_card.*

class ChooseCardActivity : BaseActivity<ChooseCardPresenterImp>(), BaseContract.ChooseCardAcView,
        ChooseCardListAdapter.OnItemClickListener {

    private var mAdapter: ChooseCardListAdapter? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var loadingDialog: Dialog? = null
    var bankCards: ArrayList<BankCardBean>? = null
    // Id of the input the keypad writes to; keyClick sets it on every press, so -1 only lasts
    // until the first key.
    var inputEd = -1
    // Empty means no card has been chosen yet; the Next button checks for this.
    var fbindId = ""
    var fphone = ""
    // Used as the starting Y offset of the slide-in code panel, so it enters from below the
    // screen.
    var height1 = 0// 手机高度
    var payAmount: String = ""


    override fun initEventAndData() {

        shlTvTitle.text = "余额充值"
        val manager = windowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        height1 = outMetrics.heightPixels
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        bankCards = ArrayList()
        // The starting intent must carry payAmount; it is passed unchanged to recharge.
        payAmount = intent.getStringExtra("payAmount")
        mPresenter?.getlist()
        acoBankCodeInput.showBg(true)
        acoBankCodeInput.setShadowPasswords(true)
    }

    override fun createPresenter() {
        mPresenter = ChooseCardPresenterImp()
    }

    // Refills the existing list in place instead of replacing it, so the list handed to the
    // adapter on first creation is the one that changes.
    override fun setBankCard(bankCards1: ArrayList<BankCardBean>) {
        this.bankCards?.clear()
        this.bankCards?.addAll(bankCards1)
        initAdapter()
    }

    // The first call builds the adapter and RecyclerView setup; later calls only notify the
    // existing adapter.
    fun initAdapter() {
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter = ChooseCardListAdapter(bankCards!!, this)
            accRecycler.adapter = mAdapter
            accRecycler.layoutManager = mLayoutManager
            accRecycler.itemAnimator = DefaultItemAnimator()
            accRecycler.addItemDecoration(MDLinearRvDividerDecoration(mContext, 1))
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_choose_card
    }

    fun onClick(v: View) {
        when (v.id) {
            // Uses the userId stored under the "user" preferences plus the fixed channel values
            // "BANK" and "CMB".
            R.id.accNext -> if (fbindId == "") showToast("请选择银行卡") else mPresenter?.recharge(SharedPreferencesManager.getInstance().getData(this, "user", "userId"), "BANK", "CMB", fbindId, payAmount)
            // The keypad does not cap the length, so the six-digit rule is enforced only here.
            R.id.acoBankCodeFinished -> if (acoBankCodeInput.length() != 6) {
                showToast("请输入完整的验证码")
            } else {
                mPresenter?.payBankDeductions(acoBankCodeInput.text.toString())
            }
            // Whatever comes back from AddCardActivity, onActivityResult reloads the card list.
            R.id.llAddCard -> openActivity(AddCardActivity::class.java, Bundle(), 10086)
            else -> {
            }
        }
    }

    // Reloads cards for every request and result code, including a cancelled add.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter?.getlist()
    }

    // Stores the tapped card for the recharge request and the phone number masked later in show().
    override fun onItemOnClick(bankCardBindId: String, phone: String) {

        fbindId = bankCardBindId
        fphone = phone
    }

    // Clears the typed code so reopening the panel starts empty.
    fun closeBankInput(v: View) {
        acoBankCodeInput.setText("");
        var acoLLBankCodeLayout = findViewById(R.id.acoLLBankCodeLayout) as LinearLayout
        acoLLBankCodeLayout.visibility = View.GONE
    }

    // Each press rebuilds the text from the current value: with "12" shown, key_3 gives "12" + 3 =
    // "123", and key_back on "123" gives "12"; key_back on empty text does nothing.
    fun keyClick(v: View) {
        inputEd = R.id.acoBankCodeInput1
        var code = ""
        var inputPwd = acoBankCodeInput
        // inputEd was just assigned, so this branch is always taken.
        if (inputEd != -1) {
            if (inputEd == R.id.acoBankCodeInput1) {
                code = acoBankCodeInput.text.toString()
                inputPwd = acoBankCodeInput
            }
            when (v.id) {
                R.id.key_1 -> inputPwd.setText(code + 1)
                R.id.key_2 -> inputPwd.setText(code + 2)
                R.id.key_3 -> inputPwd.setText(code + 3)
                R.id.key_4 -> inputPwd.setText(code + 4)
                R.id.key_5 -> inputPwd.setText(code + 5)
                R.id.key_6 -> inputPwd.setText(code + 6)
                R.id.key_7 -> inputPwd.setText(code + 7)
                R.id.key_8 -> inputPwd.setText(code + 8)
                R.id.key_9 -> inputPwd.setText(code + 9)
                R.id.key_10 -> inputPwd.setText(code + 0)
                R.id.key_back -> if (code.length > 0) {
                    inputPwd.setText(code.substring(0, code.length - 1));
                }
            }
        }

    }

    // The dialog is built and shown only while loadingDialog is still null; once created, later
    // calls do nothing.
    private fun initProgressDialog() {
        if (loadingDialog == null) { // 首先得到整个View
            val v: View = LayoutInflater.from(this).inflate(R.layout.loading_dialog, null); // 获取整个布局
            val layout = v.findViewById(R.id.dialog_view) as LinearLayout; // 页面中的LinearLayout
            // 获取image
            val spaceshipImage = v.findViewById(R.id.img) as ImageView;
            val tipTextView = v.findViewById(R.id.tipTextView) as TextView; // 提示文字
            // 构建动画
            val hyperspaceJumpAnimation: Animation = AnimationUtils.loadAnimation(this, R.anim.load_animation)
            // 使用ImageView显示动画
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            tipTextView.text = "加载中";
            // 创建自定义样式的Dialog
            loadingDialog = Dialog(this, R.style.loading_dialog);
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER
            loadingDialog?.setCanceledOnTouchOutside(false) // 点击外部不可取消
            val window = loadingDialog?.getWindow()
            // A transparent window background leaves only the inflated loading layout visible.
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
            loadingDialog?.setContentView(layout, params) // 设置布局

            if (!loadingDialog!!.isShowing) {
                loadingDialog!!.show()
            }
        }

    }


    // Starts the order status check for the "BANK" channel and puts up the loading dialog while it
    // runs.
    override fun check() {
        mPresenter?.checkPayOrder("BANK")
        initProgressDialog()

    }

    // Three exits: an "order" extra just finishes; no "tag" extra returns to MyBalanceActivity,
    // with CLEAR_TOP removing activities above an existing instance; otherwise it reports
    // RESULT_OK to the caller.
    override fun checkSuccess() {
        loadingDialog?.dismiss()
        if (intent.getStringExtra("order") != null) {
            finish()
        } else if (intent.getStringExtra("tag") == null) {
            var i = Intent(this, MyBalanceActivity::class.java)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
            finish()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }

    }

    override fun show() {
        // Masks the middle of the phone number: "12345678901" becomes "123****8901"; fphone needs
        // at least 11 characters.
        bccPhone.text = fphone.substring(0, 3) + "****" + fphone.substring(7, 11)
        var acoLLBankCodeLayout = findViewById(R.id.acoLLBankCodeLayout) as LinearLayout
        acoLLBankCodeLayout.visibility = View.VISIBLE

        // Slides the inner panel from one screen height down to its resting position over 2000 ms.
        ObjectAnimator.ofFloat(acoLLBankCodeLayout1, "TranslationY", height1.toFloat(), 0f)
                .setDuration(2000).start()

    }
}
