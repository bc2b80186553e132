/*
 * Shows and edits a company profile: on start it asks the presenter for the saved profile, which
 * comes back through putInfo. putInfo may in turn request the address list, answered by
 * setDefault, and always requests auth details, answered by setAuthInfo. Each of those callbacks
 * fills the form with setText, which fires the shared TextWatcher, so each ends by clearing isEdit
 * to mark the form as unchanged. User edits, the picker dialogs and the area screen set isEdit,
 * and leaving with isEdit set asks whether to save first. Saving copies the form into the loaded
 * UserInfoBean and hands it to the presenter.
 */
package com.example.djkg.me.userdata

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.AddressBean
import com.example.djkg.bean.User
import com.example.djkg.bean.UserInfoBean
import com.example.djkg.util.CheckStringReg
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

class CompanyInfoActivity : BaseActivity<CompanyInfoPresenterImpl>(),
    BaseContract.CompanyInfoAcView {

    /**
     * True once the user has changed something since the last server fill; backbtn and onKeyDown
     * check it to decide whether to warn before closing.
     */
    var isEdit = false
    /**
     * Province and city picked on the area screen or loaded in putInfo; kept apart from the label
     * text because saveUserInfo sends them as two separate values.
     */
    var fprovince = ""
    var fcity = ""
    /**
     * The bean last received in putInfo; saveUserInfo overwrites only the form fields on it, so
     * any other values it carries are sent back as they came.
     */
    var user = UserInfoBean()
    override fun createPresenter() {
        this.setMPresenter(CompanyInfoPresenterImpl())
    }

    override fun getLayout(): Int {
        return R.layout.activity_company_info
    }

    override fun initEventAndData() {
        findViewById<TextView>(R.id.shlTvTitle).text = "公司信息"
        mPresenter?.loadUserInfo()
        findViewById<LinearLayout>(R.id.adpLlSave).setOnClickListener {
            saveUserInfo()
        }
        // Every editable field shares one watcher, so typing in any of them marks the form as
        // edited.
        findViewById<EditText>(R.id.aciEtCompName).addTextChangedListener(tcl)
        findViewById<EditText>(R.id.aciEtMasterName).addTextChangedListener(tcl)
        findViewById<EditText>(R.id.aciEtCompPhone).addTextChangedListener(tcl)
        findViewById<EditText>(R.id.aciEtCompFox).addTextChangedListener(tcl)
        findViewById<EditText>(R.id.aciEtCompEmail).addTextChangedListener(tcl)
        findViewById<EditText>(R.id.aciEtCompAddress).addTextChangedListener(tcl)
    }

    private fun saveUserInfo() {


        // An empty email passes; only non-empty text that fails CheckStringReg.checkEmail stops
        // the save with a toast.
        if (!CheckStringReg.checkEmail(findViewById<EditText>(R.id.aciEtCompEmail).text.toString())
            && findViewById<EditText>(R.id.aciEtCompEmail).text.toString() != ""
        ) {
            showCustomToast("请输入正确的邮箱地址")
            return
        }

        user.fcompanyName = findViewById<EditText>(R.id.aciEtCompName).text.toString()
        user.fname = findViewById<EditText>(R.id.aciEtMasterName).text.toString()
        var sex = findViewById<TextView>(R.id.aciTvSex).text.toString()
        // A label of 男 maps to 1 and 女 to 2; anything else, such as the empty label putInfo shows
        // for an unknown value, maps to 0.
        user.fsex = if ("男" == sex) 1 else if ("女" == sex) 2 else 0
        user.fbirthday = findViewById<TextView>(R.id.aciTvBirth).text.toString()
        user.fprovince = fprovince
        user.fcity = fcity
        user.ftel = findViewById<EditText>(R.id.aciEtCompPhone).text.toString()
        user.ffax = findViewById<EditText>(R.id.aciEtCompFox).text.toString()
        user.femail = findViewById<EditText>(R.id.aciEtCompEmail).text.toString()
        user.faddress = findViewById<EditText>(R.id.aciEtCompAddress).text.toString()
        // On success the presenter shows a toast and finishes this activity, so nothing more is
        // handled here.
        mPresenter?.saveUserInfo(user)
    }

    var tcl = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        // Any text change lands here, including one made by setText during a server fill; the fill
        // callbacks reset the flag afterwards.
        override fun afterTextChanged(s: Editable?) {
            isEdit = true
        }
    }



    override fun setAuthInfo(user: User) {

        // When fcertification is 21 and the company name is empty, fcustName fills the company
        // name; otherwise, including when the value is 21 but a company name is already there, it
        // fills the contact name if that is empty. Text already in either field is never
        // overwritten.
        if (user.fcertification == 21
            && findViewById<EditText>(R.id.aciEtCompName).text.toString() == ""
        ) {
            if (findViewById<EditText>(R.id.aciEtCompName).text == null
                || "" == findViewById<EditText>(R.id.aciEtCompName).text.toString()
            ) {
                findViewById<EditText>(R.id.aciEtCompName).setText(user.fcustName)
            }
        } else {
            if (findViewById<EditText>(R.id.aciEtMasterName).text == null ||
                "" == findViewById<EditText>(R.id.aciEtMasterName).text.toString()
            ) {
                findViewById<EditText>(R.id.aciEtMasterName).setText(user.fcustName)
            }
        }
        // The phone falls back to fphone only when it is still empty.
        if (findViewById<EditText>(R.id.aciEtCompPhone).text.toString() == "") {
            findViewById<EditText>(R.id.aciEtCompPhone).setText(user.fphone)
        }
        // Cleared last because the setText calls above trip the watcher.
        isEdit = false
    }


    fun aciClick(v: View) {
        when (v.id) {
            R.id.aciLlSex -> {
                var dialog =
                    ButtomIOSDialog(this)
                dialog.setText("男", "女")
                // choosePhoto writes the second label passed to setText and takePhoto the first;
                // both count as an edit.
                dialog.setOnItemChooseListener(object :
                    ButtomIOSDialog.OnItemChooseListener {
                    override fun choosePhoto() {
                        findViewById<TextView>(R.id.aciTvSex).text = "女"
                        isEdit = true
                    }

                    override fun takePhoto() {
                        findViewById<TextView>(R.id.aciTvSex).text = "男"
                        isEdit = true
                    }
                })
                dialog.show()
            }
            R.id.aciLlBirth -> {
                var dialog = ChooseDateButtomDialog(this)
                dialog.setOnClickChooseListener(object :
                    ChooseDateButtomDialog.OnClickChooseListener {
                    override fun save(date: String) {
                        findViewById<TextView>(R.id.aciTvBirth).text = date
                        isEdit = true
                    }
                })
                dialog.show()
            }
            R.id.aciLlHome -> {
                // Request code 0x01; the chosen area comes back through onActivityResult.
                openActivity(UserChooseAreaActivity::class.java, Bundle(), 0x01)
            }
        }
    }

    // 处理结果
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If data is null the exception is caught and printed before anything is stored, so the
        // previous area stays. Otherwise the label joins the two values with no separator, e.g.
        // province A and city B show AB.
        try {
            fcity = data!!.getStringExtra("city")
            fprovince = data!!.getStringExtra("province")
            findViewById<TextView>(R.id.aciTvHome).text = fprovince + fcity
            isEdit = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun putInfo(userInfo: UserInfoBean) {
        user = userInfo
        findViewById<EditText>(R.id.aciEtCompName).setText(user.fcompanyName)
        findViewById<EditText>(R.id.aciEtMasterName).setText(user.fname)
        findViewById<TextView>(R.id.aciTvSex).text =
            if (user.fsex == 1) "男" else if (user.fsex == 2) "女" else ""
        // Keeps at most the first 10 characters, e.g. "1990-01-01 00:00:00" becomes "1990-01-01";
        // a shorter value is shown whole.
        findViewById<TextView>(R.id.aciTvBirth).text = user.fbirthday?.take(10)
        // The area is taken only when both parts are present; otherwise fprovince and fcity keep
        // their current values.
        if (user.fprovince != null && user.fcity != null) {
            fprovince = user.fprovince!!
            fcity = user.fcity!!
            findViewById<TextView>(R.id.aciTvHome).text =
                user.fprovince + user.fcity
        }
        findViewById<EditText>(R.id.aciEtCompPhone).setText(user.ftel)
        findViewById<EditText>(R.id.aciEtCompFox).setText(user.ffax)
        findViewById<EditText>(R.id.aciEtCompEmail).setText(user.femail)
        findViewById<EditText>(R.id.aciEtCompAddress).setText(user.faddress)
        // With no saved address, the address field may instead be filled from the default entry of
        // the address list, through setDefault.
        if (user.faddress == null || "" == user.faddress) {
            mPresenter?.getAddress()
        }
        // Auth details are requested after the form is filled, so setAuthInfo only fills fields
        // that are still empty.
        mPresenter?.loadUserInfoFromMySql()
        isEdit = false
    }

    override fun setDefault(lsit: MutableList<AddressBean>) {
        // If several entries have fdefault 1, the last one wins; with none, the field is left as
        // it is.
        var b = lsit.lastOrNull {
            it.fdefault == 1
        }
        if (b != null) {
            // The address parts are joined without separators.
            findViewById<EditText>(R.id.aciEtCompAddress).setText(
                b.fprovincename + b.fcityname
                        + b.fareaname + b.faddressdetail
            )
        }
        isEdit = false
    }

    /**
     * Confirming only starts the save; the screen closes when the presenter reports success, and
     * stays open if the email check fails.
     */
    override fun backbtn(v: View) {
        if (isEdit) {
            showDialog(
                "您修改的资料尚未保存，是否保存后再退出？",
                "直接退出",
                "保存",
                object : OnCancelListener {
                    override fun cancel() {
                        finish()
                    }
                },
                object : OnConfirmListener {
                    override fun confirm() {
                        saveUserInfo()
                    }
                })
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down of back is handled here, with the same prompt as backbtn. Returning
        // true stops the default back handling from closing the activity behind the dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event != null && event.action == KeyEvent.ACTION_DOWN) {

            if (isEdit) {
                showDialog(
                    "您修改的资料尚未保存，是否保存后再退出？",
                    "直接退出",
                    "保存",
                    object : OnCancelListener {
                        override fun cancel() {
                            finish()
                        }
                    },
                    object : OnConfirmListener {
                        override fun confirm() {
                            saveUserInfo()
                        }
                    })
            } else {
                finish()
            }

            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
