/*
 * Shows the pending-review state of a user's personal or enterprise authentication. onResume reads
 * an integer "tag" from the launching intent and uses it to pick the status caption and decide
 * which of the personal and enterprise detail sections stay visible. It then asks the presenter
 * for certification details. showCerDetail fills those sections from a JsonObject and masks names
 * and identification numbers. It reads the same tag to choose which personal record to show, so
 * tag must be set in onResume before the details arrive.
 */
package com.example.djkg.me.authentication

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.google.gson.JsonObject

class AuthenticationIngStateActivity : BaseActivity<AuthenticationIngPresenterImpl>() ,BaseContract.AuthenticationIngAcView{

   /**
    * Review case taken from the intent. Values 1 to 5 each select a caption and a section layout,
    * and 5 also switches showCerDetail to the already approved personal record.
    */
   var tag:Int=1
    /**
     * Label prefixes: each TextView shows its prefix followed by the value, masked where the value
     * is personal data.
     */
    private val perName: String = "姓名："
    private val perIDNumber: String = "身份证："
    private val comAuthWay: String = "认证方式："
    private val comTime: String = "认证通过时间："
    private val comName: String = "企业名称："
    private val comRegistration: String = "注册号/社会统一信用代码："
    private val comRepresenter: String = "法人代表："

    /**
     * Both branches look up the same container and differ only in visibility; GONE also removes
     * the section from the layout instead of leaving blank space.
     */
    override fun setPerRg(b: Boolean) {
        if (b) {
            val relativeLayout: RelativeLayout = findViewById(R.id.rlPersonMsg)
            relativeLayout.visibility = View.VISIBLE
        } else {
            val relativeLayout: RelativeLayout = findViewById(R.id.rlPersonMsg)
            relativeLayout.visibility = View.GONE
        }
    }

    override fun setComRg(b: Boolean) {
        if (b) {
            val relativeLayout: RelativeLayout = findViewById(R.id.rlEnterpriseMsg)
            relativeLayout.visibility = View.VISIBLE
        } else {
            val relativeLayout: RelativeLayout = findViewById(R.id.rlEnterpriseMsg)
            relativeLayout.visibility = View.GONE
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_authentication_state_ing
    }

    override fun initEventAndData() {
        val title: TextView = findViewById(R.id.shlTvTitle)
        title.text = "用户认证"
    }

    override fun onResume() {
        val extras = intent.extras
        // A missing "tag" extra yields -1, which matches no branch, so the caption and both
        // sections keep the state they have in the layout.
        tag = extras.getInt("tag", -1)
        // Cases 3 and 5 show only the personal section, case 4 only the enterprise section, and
        // cases 1 and 2 hide both.
        when (tag) {
            1 -> {
                val tvTag: TextView = findViewById(R.id.tvTag)
                tvTag.text = "个人认证审核中"
                setComRg(false)
                setPerRg(false)
            }
            2 -> {
                val tvTag: TextView = findViewById(R.id.tvTag)
                tvTag.text = "企业认证审核中"
                setComRg(false)
                setPerRg(false)
            }
            3 -> {
                val tvTag: TextView = findViewById(R.id.tvTag)
                tvTag.text = "升级企业认证审核中"
                setComRg(false)
                setPerRg(true)
            }
            4 -> {
                val tvTag: TextView = findViewById(R.id.tvTag)
                tvTag.text = "修改企业认证审核中"
                setComRg(true)
                setPerRg(false)
            }
            5 -> {
                val tvTag: TextView = findViewById(R.id.tvTag)
                tvTag.text = "个人重新认证审核中"
                setComRg(false)
                setPerRg(true)
            }
        }

        // Called after tag is assigned, so showCerDetail reads the case of the current launch.
        mPresenter!!.getPerCerDetail()
        super.onResume()
    }
    override fun showCerDetail(cerDetail: JsonObject) {
        //个人
        val perBean = if (tag==5){
            cerDetail["personCertificationSuccess"]
        }else{
            cerDetail["personCertification"]
        }
        //企业
        val enterpriseBean = cerDetail["companyCertificationSuccess"]
        // Both a missing key (Kotlin null) and a Gson JsonNull print as "null", so either one
        // skips the personal section.
        if (perBean.toString() !="null") {

            val name = (perBean as JsonObject)["fname"].asString
            var nameStr = ""
            if (name != null && name != "") {
                // Keeps only the first character, e.g. "ABC" becomes "A**". An empty name shows
                // the prefix alone.
                nameStr = name.substring(0, 1) + "**"
            }
            val tvIngName: TextView = findViewById(R.id.tvIngName)
            tvIngName.text = perName + nameStr

            val idNumber = perBean["fidNumber"].asString

            var idNumberStr = ""
            if (idNumber != null && idNumber != "") {
                val front: String = idNumber.substring(0, 1)
                val last: String = idNumber.substring(idNumber.length - 1, idNumber.length)
                // Keeps the first and last characters around a fixed sixteen asterisks, whatever
                // the real length, e.g. "12345" becomes "1" + 16 stars + "5".
                idNumberStr = "$front****************$last"
            }
            val tvIngIDNumber: TextView = findViewById(R.id.tvIngIDNumber)
            tvIngIDNumber.text = perIDNumber + idNumberStr

            val tvIngPerTime: TextView = findViewById(R.id.tvIngPerTime)
            // Shows the first ten characters of fcensorTime; a shorter value makes substring
            // throw.
            tvIngPerTime.text = comTime + perBean["fcensorTime"].asString.substring(0, 10)
        }
        if (enterpriseBean.toString() !="null"){
            val tvIngEnterpriseName: TextView = findViewById(R.id.tvIngEnterpriseName)
            tvIngEnterpriseName.text = comName + (enterpriseBean as JsonObject)["fcompanyName"].asString

            val registration = enterpriseBean["fregistrationNumber"].asString
            var regNumberStr = ""
            if (registration != null && registration != "") {
                val front: String = registration.substring(0, 1)
                val last: String = registration.substring(registration.length - 1,registration.length)
                // Same pattern as the ID number but with thirteen asterisks, e.g. "A123B" becomes
                // "A" + 13 stars + "B".
                regNumberStr ="$front*************$last"
            }
            val tvIngRegistration: TextView = findViewById(R.id.tvIngRegistration)
            tvIngRegistration.text = comRegistration + regNumberStr

            val representer = enterpriseBean["frepresentative"].asString
            var representerStr = ""
            if (representer != null && representer != "") {
                val front: String = representer.substring(0, 1)
                // Masked like the person's name: first character plus "**".
                representerStr =front+"**"
            }
            val tvIngRepresenter:TextView = findViewById(R.id.tvIngRepresenter)
            tvIngRepresenter.text = comRepresenter + representerStr

            val tvIngTime: TextView = findViewById(R.id.tvIngTime)
            // Same ten-character cut as the personal approval time.
            tvIngTime.text  = comTime + enterpriseBean["fcensorTime"].asString.substring(0, 10)
        }
    }

    override fun createPresenter() {
        mPresenter=AuthenticationIngPresenterImpl()
    }
}
