/*
 * Shows the user's approved personal authentication. initEventAndData colours the status bar, sets
 * the title, wires the apply button and requests the certification detail from the presenter. The
 * view callbacks then receive the approval date, name, ID number and other values, and the name
 * and ID number are masked before display. Clicks open AuthenticationActivity, either directly or
 * after the user confirms that re-authenticating overwrites the current record.
 */
package com.example.djkg.me.authentication

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.StatusBarCompat
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

class AuthenticationPersonalSuccessActivity : BaseActivity<AuthenticationPersonalSuccessImpl>(), BaseContract.AuthenticationPersonalSuccessAcView, View.OnClickListener {
    /**
     * Values handed over through the getPicList, getKeyArea and getRelativeId callbacks.
     */
    private var picList: List<String>? = null
    private var keyArea = ""
    private var relativeId = ""
    private val NAME = "姓名："
    private val NUMBER = "身份证："


    override fun getPicList(list: List<String>) {
        picList = list
    }
    override fun getKeyArea(keyArea: String) {
        this.keyArea = keyArea
    }

    override fun getRelativeId(relativeId: String) {
        this.relativeId = relativeId
    }

    override fun setPerDate(date: String) {
        val tvSuccessPerDate: TextView = findViewById(R.id.tvSuccessPerDate)
        // Keeps the first ten characters of date; a shorter string makes substring throw.
        tvSuccessPerDate.text = "认证通过时间："+date.substring(0,10)
    }

    /**
     * An empty name leaves only the prefix; otherwise the first character is kept, e.g. "Wang"
     * becomes "W**".
     */
    override fun setPerName(name: String) {
        var firstName = ""
        if (name == "") {
            firstName = ""
        } else {
            firstName = name.substring(0, 1) + "**"
        }
        val tvSuccessName: TextView = findViewById(R.id.tvSuccessName)
        tvSuccessName.text = NAME + firstName
    }

    /**
     * Keeps the first and last characters around a fixed sixteen asterisks, e.g. "12345" becomes
     * "1" + 16 stars + "5". A one-character number shows that character twice.
     */
    override fun setIDNumber(number: String) {
        var IDNumber = ""
        if (number == "") {
            IDNumber = ""
        } else {
            val front = number.substring(0, 1)
            val last = number.substring(number.length - 1, number.length)
            IDNumber = "$front****************$last"
        }
        val tvSuccessIDNumber: TextView = findViewById(R.id.tvSuccessIDNumber)
        tvSuccessIDNumber.text = NUMBER + IDNumber
    }

    override fun getLayout(): Int {
        return R.layout.activity_authentication_state_personal_success
    }

    override fun initEventAndData() {
        StatusBarCompat.compat(mContext, Color.parseColor("#1886e3"))
        val shlTvTitle: TextView = findViewById(R.id.shlTvTitle)
        shlTvTitle.text = "用户认证"
        val sfassllImmediateApply : RelativeLayout = findViewById(R.id.llImmediateApply)
        sfassllImmediateApply.setOnClickListener(this)

        // Requested last, after the title and click listener are in place.
        mPresenter!!.getPerCerDetail()
    }

    override fun createPresenter() {
        mPresenter = AuthenticationPersonalSuccessImpl()
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.llImmediateApply -> {
                val bundle = Bundle()
                bundle.putInt("num", 1)
                openActivity(AuthenticationActivity::class.java, bundle)
            }
            // AuthenticationActivity opens only from the dialog's confirm button. Cancel leaves
            // the screen as it is.
            R.id.llImmediateAgain -> showDialog("重新提交的认证资料被审核通过后，原认证信息将被覆盖，无法恢复。\n" + "是否确认重新认证？", "取消", "确认提交", null, object : OnConfirmListener {
                override fun confirm() {
                    val bundle = Bundle()
                    // Every string extra is sent empty, so the next screen receives no prefilled
                    // personal data.
                    bundle.putString("perName", "")
                    bundle.putString("IDNumber", "")
                    bundle.putString("userId", "")
                    bundle.putString("id", "")
                    openActivity(AuthenticationActivity::class.java, bundle)
                }
            })
        }
    }
}
