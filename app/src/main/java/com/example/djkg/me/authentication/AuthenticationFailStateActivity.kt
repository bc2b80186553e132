/*
 * Shows why a user's personal or company verification was rejected, and lets the user start it
 * again. onResume reads an integer tag from the "hehe" extra, uses it to set the title, the
 * buttons and which panel is visible, and then asks the presenter for the certification detail.
 * The presenter calls back setCerDetail, which masks names and numbers for display and keeps the
 * raw values in fields. onClick copies those stored fields into a Bundle for
 * AuthenticationActivity, so they hold data only after setCerDetail has run.
 */
package com.example.djkg.me.authentication

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_authentication_state_fail.*

class AuthenticationFailStateActivity : BaseActivity<AuthenticationFailPresenterImpl>(), BaseContract.AuthenticationFailAcView, View.OnClickListener {


    // Company certification type, set by setType or from the response's ftype and forwarded as the
    // "type" extra.
    private var type: Int = 0

    // Raw, unmasked values kept from the latest setCerDetail call; they stay null until a response
    // arrives and are forwarded unmasked by onClick.
    private var perName: String? = null
    private var IDNumber: String? = null
    private var userId: String? = null
    private var id: String? = null
    private var companyName: String? = null
    private var registrationNumber: String? = null
    private var representative: String? = null
    private var picList: List<String>? = null

    // Read from the "hehe" extra in onResume: 3, 4 and 5 choose the layout there, 5 also changes
    // which person block setCerDetail reads, and onClick branches on 1, 2, 4 and 5.
    private var tag: Int = 0
        // Label prefixes joined in front of each displayed value.
        private val personName = "姓名："
    private val perIDNumber = "身份证："
    private val comAuthWay = "认证方式："
    private val comTime = "认证通过时间："
    private val comName = "企业名称："
    private val comRegistration = "注册号/社会统一信用代码："
    private val comRepresenter = "法人代表："
    // A block that is absent or JSON null prints as "null" through toString, so the checks below
    // skip it. When both blocks are present, the company block runs last, so its frejectReason,
    // userId and id overwrite the person block's values.
    override fun setCerDetail(jsonObject: JsonObject) {
        val perBean = if (tag == 5) jsonObject.get("personCertificationSuccess") else jsonObject.get("personCertification")
        val enterpriseBean = jsonObject.get("companyCertification")
        if (perBean.toString() != "null") {
            val per = perBean as JsonObject
            perName = per.get("fname").asString
            var string1 = ""
            // Keeps only the first character, so "ABC" is shown as "A**".
            if (perName != null && perName != "") {
                string1 = perName!!.substring(0, 1) + "**"
            }
            tvFailName.text = personName + string1
            IDNumber = per.get("fidNumber").asString
            var string2 = ""
            if (IDNumber != null && IDNumber != "") {
                // Keeps the first and last characters around a fixed 16 asterisks, whatever the
                // length: "123456789012345678" becomes "1****************8". A single-character
                // value shows that character twice.
                string2 = IDNumber!!.substring(0, 1) + "****************" + IDNumber!!.substring(IDNumber!!.length - 1, IDNumber!!.length)
            }
            tvFailIDNumber.text = perIDNumber + string2
            // The rejection reason is read from personCertification, whatever the tag.
            if (jsonObject.get("personCertification").asJsonObject.get("frejectReason").toString() != "null") {
                tvFailMsg.text = jsonObject.get("personCertification").asJsonObject.get("frejectReason").asString
            }
            userId = per.get("fuserId").asString
            id = per.get("fid").asString
        }
        if (enterpriseBean.toString() != "null") {
            val enterprise = enterpriseBean as JsonObject
            if (enterprise.get("frejectReason").toString() != "null") {
                tvFailMsg.text = enterprise.get("frejectReason").asString
            }
            companyName = enterprise.get("fcompanyName").asString
            tvFailEnterpriseName.text = comName + companyName
            registrationNumber = enterprise.get("fregistrationNumber").asString
            var str2 = ""
            if (registrationNumber != null && registrationNumber != "") {
                // Same masking with 13 asterisks: "ABC123" becomes "A*************3".
                str2 = registrationNumber!!.substring(0, 1) + "*************" + registrationNumber!!.substring(registrationNumber!!.length - 1, registrationNumber!!.length)
            }
            tvFailRegistration.text = comRegistration + str2
            representative = enterprise.get("frepresentative").asString
            var str3 = ""
            if (representative != null && representative != "") {
                str3 = representative!!.substring(0, 1) + "**"
            }
            tvFailRepresenter.text = comRepresenter + str3
            // Shows only the first ten characters of fcensorTime, so the value needs at least ten
            // characters.
            tvFailTime.text = comTime + enterprise.get("fcensorTime").asString.substring(0, 10)
            type = enterprise.get("ftype").asInt
            userId = enterprise.get("fuserId").asString
            id = enterprise.get("fid").asString
        }

    }

    override fun setType(type: Int) {
        this.type = type
    }

    // GONE also removes the panel's space from the layout, unlike INVISIBLE.
    override fun setPerRg(b: Boolean) {
        if (b) {
            rlPersonMsg.visibility = View.VISIBLE
        } else {
            rlPersonMsg.visibility = View.GONE
        }
    }


    @SuppressLint("SetTextI18n")
    override fun setComRg(b: Boolean) {
        if (b) {

            rlEnterpriseMsg.visibility = View.VISIBLE
        } else {
            rlEnterpriseMsg.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setFailPerIDNumber(s: String) {
    }

    @SuppressLint("SetTextI18n")
    override fun setFailComAuthWay(s: String) {
        // Prefixes the given way text with its label.
        tvFailAuthenWay.text = comAuthWay + s
    }



    override fun getPicList(list: List<String>) {
        this.picList = list
    }

    override fun getLayout(): Int =
        R.layout.activity_authentication_state_fail

    // Registers this activity as the listener for both buttons, so their clicks go to onClick.
    override fun initEventAndData() {
        shlTvTitle.text = "用户认证"
        llImmediateApply.setOnClickListener(this)
        llModify.setOnClickListener(this)
    }

    // Runs each time the screen comes back to the front, so the layout and the detail request are
    // repeated on every return. The extras must be present or the !! throws. Tags other than 3, 4
    // and 5 leave the title, the buttons and the panels unchanged.
    override fun onResume() {
        val extras = intent.extras
        tag = extras!!.getInt("hehe")
        if (tag == 5) {
            tvTitle.text = "重新实名认证失败"
            llModify.visibility = View.VISIBLE
            llImmediateApply.visibility = View.GONE
            setComRg(false)
            setPerRg(true)
        }
        if (tag == 3) {
            tvTitle.text = "升级为企业认证失败"
            llModify.visibility = View.VISIBLE
            llImmediateApply.visibility = View.GONE
            setComRg(false)
            setPerRg(true)
        }
        if (tag == 4) {
            tvTitle.text = "修改企业认证失败"
            llModify.visibility = View.VISIBLE
            llImmediateApply.visibility = View.GONE
            setComRg(true)
            setPerRg(false)
        }
        // mPresenter is assigned in createPresenter; the answer comes back through setCerDetail.
        mPresenter!!.getCerDetail()
        super.onResume()
    }

    override fun createPresenter() {
        mPresenter = AuthenticationFailPresenterImpl()
    }
    override fun onClick(v: View) {
        when (v.id) {
            // Only tags 1 and 2 open the next screen: 1 sends the person fields and 2 sends the
            // company fields plus needp "yes". Any other tag only repeats the request.
            R.id.llImmediateApply -> {
                mPresenter!!.getCerDetail()
                if (tag == 1) {
                    val bundle = Bundle()
                    bundle.putString("perName", perName)
                    bundle.putString("IDNumber", IDNumber)
                    bundle.putString("userId", userId)
                    bundle.putString("id", id)
                    AuthenticationFailStateActivity@ this.openActivity(AuthenticationActivity::class.java, bundle)
                } else if (tag == 2) {
                    val bundle = Bundle()
                    bundle.putString("companyName", companyName)
                    bundle.putString("representative", representative)
                    bundle.putString("registrationNumber", registrationNumber)
                    bundle.putInt("type", type)
                    bundle.putString("userId", userId)
                    bundle.putString("id", id)
                    bundle.putString("needp", "yes")
                    AuthenticationFailStateActivity@ this.openActivity(AuthenticationActivity::class.java, bundle)
                }
            }
            // Tag 5 sends the person fields, tag 4 sends the company fields without needp, and any
            // other tag, 3 included, sends the company fields with needp "yes". All of them use
            // values already stored, not the result of the request just made.
            R.id.llModify -> {
                mPresenter!!.getCerDetail()
                val bundle = Bundle()
                when (tag) {
                    5 -> {
                        bundle.putString("perName", perName)
                        bundle.putString("IDNumber", IDNumber)
                        bundle.putString("userId", userId)
                        bundle.putString("id", id)
                        AuthenticationFailStateActivity@ this.openActivity(AuthenticationActivity::class.java, bundle)
                    }
                    4 -> {
                        bundle.putString("companyName", companyName)
                        bundle.putString("representative", representative)
                        bundle.putString("registrationNumber", registrationNumber)
                        bundle.putInt("type", type)
                        bundle.putString("userId", userId)
                        bundle.putString("id", id)
                        AuthenticationFailStateActivity@ this.openActivity(AuthenticationActivity::class.java, bundle)
                    }
                    else -> {
                        bundle.putString("companyName", companyName)
                        bundle.putString("representative", representative)
                        bundle.putString("registrationNumber", registrationNumber)
                        bundle.putInt("type", type)
                        bundle.putString("userId", userId)
                        bundle.putString("id", id)
                        bundle.putString("needp", "yes")
                        AuthenticationFailStateActivity@ this.openActivity(AuthenticationActivity::class.java, bundle)
                    }
                }
            }

        }
    }
}
