/*
 * Collects a cardholder's name, ID number, card number, card type and reserved phone, checks them,
 * and sends them to the presenter's binding call; the overridden view methods setType, show and
 * showErr feed results back into the screen. When the card-number field loses focus with 16 or 19
 * characters, the presenter looks up the card type. If that fails, showErr lets the user open
 * AddCardChooseActivity, and onActivityResult stores the chosen code and name. show stores
 * bindPayerId and slides in the code panel, where keyClick builds the code that bcc_next sends to
 * checkCard. fcmBankCode is set by setType or the chooser and cleared by showErr.
 */
package com.example.djkg.me.balance

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.lifecycle.UserAgreementActivity
import com.example.djkg.util.CheckStringReg

import kotlinx.android.synthetic.main.activity_add_card.*

class AddCardActivity : BaseActivity<AddCardPresenterImp>(), BaseContract.AddCardAcView {

    override fun getLayout(): Int {
        return R.layout.activity_add_card
    }

    private var tvUserAgree: TextView? = null

    // Making adcType unclickable stops a chooser listener installed earlier by showErr from firing
    // once a looked-up type has arrived.
    override fun setType(type: String, fcmBankCode1: String) {
        this.fcmBankCode = fcmBankCode1
        adcType.setClickable(false)
        adcType.text = type
    }

    override fun initEventAndData() {
        tvUserAgree = findViewById<TextView>(R.id.tvUserAgree)
        tvUserAgree?.setOnClickListener {
            openActivity(UserAgreementActivity::class.java)
        }
        // The screen height in pixels goes into height1, which show uses as the starting
        // TranslationY so the code panel slides up from the bottom edge.
        val dm = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(dm)
        height1 = dm.heightPixels
        shlTvTitle.text = "添加银行卡"
        bccNext.setText("验证码校验")
        // 卡号输入完成（失去焦点且长度为16或19位）后查询银行卡类型
        etAddCardNum.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    // Only these two lengths trigger a lookup; an 18-digit number, for example,
                    // leaves adcType unchanged.
                    if (etAddCardNum.length() == 16 || etAddCardNum.length() == 19) {
                        mPresenter?.apply {
                            this.getCardType(etAddCardNum.text.toString())
                        }
                    }
                }
            }
        })

        acoBankCodeInput.setShadowPasswords(true)
    }

    var height1 = 0

    override fun createPresenter() {
        setMPresenter(AddCardPresenterImp())
    }

    var clicked = true
    var inputEd = -1
    var bindPayerId = ""
    var fcmBankCode = ""
    fun onClick(v: View) {
        when (v.id) {
            R.id.ll_next -> {
                // clicked starts true, so the first tap greys llNext, disables it and switches the
                // aac_check image; the else branch restores the colour, image and flag.
                if (clicked) {
                    clicked = false
                    llNext.isClickable = false
                    llNext.setBackgroundColor(resources.getColor(R.color.line))
                    aac_check.setImageResource(R.mipmap.certification_btn_selected_n)

                } else {
                    llNext.isClickable = true
                    llNext.setBackgroundColor(resources.getColor(R.color.appBg))
                    clicked = true
                    aac_check.setImageResource(R.mipmap.certification_btn_selected_s)

                }
            }
            R.id.bccNext -> {
                // Checks run in this order and stop at the first failure. binding is called only
                // when every field passes. fcmBankCode stays empty until setType or the chooser
                // fills adcType; a failed lookup fills it with a prompt only.
                if (etAddCardName.text.length == 0) {
                    showToast("持卡人姓名不能为空")
                    return
                } else if (!CheckStringReg.checkId(etAddCardID.text.toString())) {
                    showToast("身份证号码不合法")
                    return
                } else if (etAddCardNum.text.length == 0) {
                    showToast("银行卡号不能为空")
                    return
                } else if (adcType.text.length == 0 || fcmBankCode.length == 0) {
                    showToast("银行卡类型不正确")
                    return
                } else if (!CheckStringReg.checkPhone(etAddCardPhone.text.toString())) {
                    showToast("预留手机号格式不正确")
                    return
                } else {
                    mPresenter?.binding(fcmBankCode, "1", etAddCardNum.text.toString(), etAddCardPhone.text.toString(), etAddCardName.text.toString()
                            , etAddCardID.text.toString())
                }
            }
            R.id.bcc_next -> {
                // Exactly six characters are required; "12345" shows the toast and sends nothing.
                if (acoBankCodeInput.length() != 6) {
                    showToast("请输入完整的验证码")
                    return
                } else {
                    mPresenter?.checkCard(bindPayerId, etAddCardNum.text.toString(), acoBankCodeInput.text.toString())
                }
            }
        }
    }


    fun closeBankInput(v: View) {
        //清空验证码栏
        acoBankCodeInput.setText("")
        //隐藏验证码输入框
        acoLLBankCodeLayout.visibility = View.GONE
    }


    // Each digit key appends its digit to the current code, key_10 appends "0", and key_back drops
    // the last character (nothing on an empty code); "123" plus key_4 gives "1234". Length is
    // enforced only by bcc_next.
    fun keyClick(v: View) {
        inputEd = R.id.acoBankCodeInput //目前只有验证码一个输入框
        if (inputEd == -1) return
        val value =
                when (inputEd) {
                    R.id.acoBankCodeInput -> {
                        acoBankCodeInput.text.toString()
                    }
                    else -> ""
                }

        val pwdView = when (inputEd) {
            R.id.acoBankCodeInput -> {
                acoBankCodeInput
            }
            else -> null
        }
        when (v.id) {
            R.id.key_back -> {
                if (value.isNotEmpty()) {
                    pwdView?.setText(value.substring(0, value.length - 1))
                }
            }
            R.id.key_1 -> {
                pwdView?.setText(value + "1")
            }

            R.id.key_2 -> {
                pwdView?.setText(value + "2")
            }
            R.id.key_3 -> {
                pwdView?.setText(value + "3")
            }
            R.id.key_4 -> {
                pwdView?.setText(value + "4")
            }
            R.id.key_5 -> {
                pwdView?.setText(value + "5")
            }
            R.id.key_6 -> {
                pwdView?.setText(value + "6")
            }
            R.id.key_7 -> {
                pwdView?.setText(value + "7")
            }
            R.id.key_8 -> {
                pwdView?.setText(value + "8")
            }
            R.id.key_9 -> {
                pwdView?.setText(value + "9")
            }
            R.id.key_10 -> {
                pwdView?.setText(value + "0")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK answer is read as the chooser's reply whatever the request code, and a
        // missing extra throws instead of leaving a stale type.
        if (resultCode == Activity.RESULT_OK) {
            // 取回所选银行卡的编码和名称
            fcmBankCode = data?.getStringExtra("fcmBankCode") ?: throw NullPointerException()
            adcType.text = data?.getStringExtra("fbankName") ?: throw NullPointerException()

        }
    }


    // num becomes bindPayerId for the later checkCard call, and the code field is emptied so
    // digits from an earlier attempt do not carry over.
    override fun show(num: String) {
        bindPayerId = num
        acoBankCodeInput.setText("")
        // Keeps the first three and the characters at indices 7 to 10: 13812345678 shows as
        // 138****5678. A phone shorter than 11 characters makes substring throw.
        bccPhone.text = etAddCardPhone.text.toString().substring(0, 3) + "****" + etAddCardPhone.text.toString().substring(7, 11)
        acoLLBankCodeLayout.visibility = View.VISIBLE//显示验证码框

        // Animates from height1 to 0 over 2000 ms, so the panel moves from just below the screen
        // into place.
        val animator = ObjectAnimator.ofFloat(acoLLBankCodeLayout1, "TranslationY", height1.toFloat(), 0f);
        animator.setDuration(2000).start();

    }

    override fun showErr() {
        showToast("获取银行卡类型失败，请手动选择")
        adcType.setClickable(true)
        // Clearing the code matters because the prompt text makes adcType non-empty, so only the
        // fcmBankCode check in bccNext blocks binding until a type is chosen; the chooser opens
        // with request code 10001.
        fcmBankCode = ""
        adcType.text = "请选择银行卡类型"
        adcType.setOnClickListener {
            openActivity(AddCardChooseActivity::class.java, Bundle(), 10001)
        }
    }

}
