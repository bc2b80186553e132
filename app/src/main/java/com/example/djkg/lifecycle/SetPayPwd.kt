/*
 * Runs a six-digit payment-password screen whose behaviour is driven by the integer state in tag
 * and the extras bundle that is later handed to the presenter. A text watcher reacts to each
 * complete six-digit entry: in state 0 it rejects simple patterns and stores the first entry, in
 * state 1 it compares the confirmation and calls the presenter's set, and in state 3 it sends the
 * entry to the presenter's check. back() undoes one step or closes the screen, and show() lets the
 * presenter restart the flow in state 0 with a new bundle.
 */
package com.example.djkg.lifecycle

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.widget.PwdInputView

class SetPayPwd : BaseActivity<SetPayPwdPresenterImpl>(), BaseContract.setPayPwdView {
    var pwdInputView: PwdInputView? = null
    /**
     * Step state: 0 means a first entry of the new password, 1 means confirming it, and 3 means
     * entering the existing password in the "rePay" flow.
     */
    var tag = 0
    /**
     * Starts as an empty bundle but is replaced by the intent extras in initEventAndData; it
     * collects newPwd, oldPwd and paypwd for the presenter.
     */
    var bundle = Bundle()
    var str = "输入支付密码,完成验证"
    var str1 = "再次输入支付密码"

    override fun sameBack() {
        back()
    }

    /**
     * Swaps in the bundle it is given, clears the input and drops back to state 0, so the next six
     * digits are treated as a first new-password entry.
     */
    override fun show(bundle1: Bundle) {
        this.bundle = bundle1
        if (pwdInputView != null) {
            pwdInputView!!.setText("")
        }
        val view = findViewById(R.id.spp_text_content) as TextView
        view.text = "请设置新支付密码"
        tag = 0
    }

    override val pwd: String
        get() = pwdInputView?.text.toString()

    override fun getLayout(): Int {
        return R.layout.set_pay_pwd
    }

    /**
     * Reads the "tag" extra to pick the title. Only "rePay" switches the starting state to 3;
     * every other value leaves state 0.
     */
    override fun initEventAndData() {
        CRMApplication.getInstance()?.addActivity(this)
        val intent = intent
        // The extras must be present, because the !! throws if the activity was started without
        // them.
        bundle = intent.extras!!
        if (bundle.getString("tag").equals("rePay")) {
            val view = findViewById(R.id.spp_text_content) as TextView
            view.visibility = View.VISIBLE
            val view1 = findViewById(R.id.spp_text_content) as TextView
            view1.text = str
            tag = 3
            val view2 = findViewById(R.id.shlTvTitle) as TextView
            view2.text = "重置支付密码"
        } else if (bundle.getString("tag").equals("setPay") or bundle.getString("tag").equals("setPay2")) {
            val view = findViewById(R.id.shlTvTitle) as TextView
            view.text = "设置支付密码"
        } else {
            val view = findViewById(R.id.shlTvTitle) as TextView
            view.text = "重置支付密码"
        }


        pwdInputView = findViewById(R.id.pwd_input) as PwdInputView?
        if (pwdInputView != null) {
            pwdInputView!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // The watcher ignores partial input and acts only when exactly six characters
                    // are present.
                    if (s.length == 6) {
                        run {
                            var i = 0
                            var type: Boolean
                            // Rejects runs that step up or down by one and repeated digits. For
                            // "123456", the code of '6' minus 5 equals '1' and each step adds 1,
                            // so type ends true. For "135796", the ends match but '1'+1 is not
                            // '3', so type becomes false and the loop stops.
                            if (tag == 0) {
                                // Reject ascending, descending or all-equal digit sequences
                                type = false
                                i = 0
                                while (i < 5) {
                                    if (pwdInputView!!.text.toString()[5].toInt() - 5 == pwdInputView!!.text.toString()[0].toInt()) {//123456
                                        if (pwdInputView!!.text.toString()[i].toInt() + 1 == pwdInputView!!.text.toString()[i + 1].toInt()) {
                                            type = true
                                            i++
                                            continue
                                        } else {
                                            type = false
                                        }
                                    } else if (pwdInputView!!.text.toString()[0].toInt() - 5 == pwdInputView!!.text.toString()[5].toInt()) {//654321
                                        if (pwdInputView!!.text.toString()[i].toInt() - 1 == pwdInputView!!.text.toString()[i + 1].toInt()) {
                                            type = true
                                            i++
                                            continue
                                        } else {
                                            type = false
                                        }
                                    } else if (pwdInputView!!.text.toString()[5] == pwdInputView!!.text.toString()[0]) {
                                        if (pwdInputView!!.text.toString()[i] == pwdInputView!!.text.toString()[i + 1]) {//111111
                                            type = true
                                            i++
                                            continue
                                        } else {
                                            type = false
                                        }
                                    } else {
                                        i++
                                        continue
                                    }
                                    break
                                }
                                if (type) {
                                    showToast("密码不能是相同数字或连续数字")
                                } else {
                                    val oldPwd = pwdInputView!!.text.toString()//第一次密码

                                    // Keeps the first entry for comparison and moves to state 1.
                                    // Clearing the view fires this watcher again with length 0,
                                    // which does nothing.
                                    bundle!!.putString("newPwd", pwdInputView!!.text.toString())
                                    tag = 1
                                    if (pwdInputView != null) {
                                        pwdInputView!!.setText("")
                                    }
                                    val view = findViewById(R.id.spp_text_content) as TextView
                                    view.visibility = View.VISIBLE
                                    val view1 = findViewById(R.id.spp_text_content) as TextView
                                    view1.text = str1
                                }
                            } else if (tag == 1) {
                                // A match copies the confirmed digits into oldPwd as well and
                                // passes the whole bundle to the presenter's set.
                                if (bundle!!.getString("newPwd").equals(s.toString())) {
                                    bundle!!.putString("oldPwd", pwdInputView!!.text.toString())
                                    val impl = mPresenter
                                    if (impl != null) {
                                        impl.set(bundle!!)//设置或者修改支付密码
                                    }
                                } else {
                                    // In state 1, back() clears the input and returns to state 0,
                                    // so a mismatch restarts from the first entry.
                                    back()
                                    showToast("两次密码不一致")
                                }
                            }

                            // Reached only in the "rePay" flow while still in state 3. The six
                            // digits go into paypwd for the presenter's check.
                            if ((if (bundle != null) bundle!!.getString("tag") else null).equals("rePay") && tag == 3) {
                                bundle!!.putString("paypwd", s.toString())//校验原支付密码
                                val impl = mPresenter
                                if (impl != null) {
                                    impl.check(bundle!!)
                                }
                            }
                        }
                    }
                }
            })
        }

    }

    override fun createPresenter() {
        mPresenter = SetPayPwdPresenterImpl()
    }

    override fun backbtn(v: View) {
        back()
    }


    /**
     * In state 0 or 3 this closes the activity. In state 1 it only rewinds to the first entry.
     */
    fun back() {

        if (tag == 0 || tag == 3) {
            finish()
            return
        }
        if (tag == 1) {
            val view = findViewById(R.id.spp_text_content) as TextView
            view.text = "请设置新支付密码"
            if (pwdInputView != null) {
                pwdInputView!!.setText("")
            }
            tag = 0
        }
    }

    /**
     * Every back-key press goes through back(), and the method returns false for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
        }
        return false
    }

    /**
     * Undoes the registration made in initEventAndData before the normal teardown.
     */
    override fun onDestroy() {
        CRMApplication.getInstance()?.removeActivity(this)
        super.onDestroy()
    }
}
