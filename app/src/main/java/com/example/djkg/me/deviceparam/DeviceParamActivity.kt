/*
 * Form screen for four device limits (minimum and maximum length and width) that loads stored
 * values through its presenter, validates edits and saves them. initEventAndData attaches the same
 * input filter to all four fields and asks for the stored values. setDeviceParams fills the fields
 * and clears isEdit, while the filter sets isEdit when it accepts typing. Leaving by the toolbar
 * back button or the hardware back key asks whether to save when isEdit is set, and otherwise
 * closes at once.
 */
package com.example.djkg.me.deviceparam

import android.text.InputFilter
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import com.google.gson.JsonElement
import java.math.BigDecimal

class DeviceParamActivity : BaseActivity<DeviceParamPresenterImpl>(), BaseContract.DeviceParamAcView {

    /**
     * True once accepted input has changed a field since the last load; it decides whether leaving
     * the screen prompts to save.
     */
    var isEdit = false
    override fun getLayout(): Int {
        return R.layout.activity_device_param
    }

    override fun initEventAndData() {
        findViewById<TextView>(R.id.shlTvTitle).text = "设备参数"
        findViewById<EditText>(R.id.adpEtLengthMin).filters = arrayOf(inputFilter)
        findViewById<EditText>(R.id.adpEtLengthMax).filters = arrayOf(inputFilter)
        findViewById<EditText>(R.id.adpEtWidthMin).filters = arrayOf(inputFilter)
        findViewById<EditText>(R.id.adpEtWidthMax).filters = arrayOf(inputFilter)
        // The fields are filled later, when the presenter calls setDeviceParams with the reply.
        mPresenter?.loadDeviceParams()
        findViewById<LinearLayout>(R.id.adpLlSave).setOnClickListener {
            saveParams()
        }
    }

    private fun saveParams() {
        // Fields are checked in order, and the first empty one (or a lone ".") stops the save with a
        // single toast.
        if (findViewById<EditText>(R.id.adpEtLengthMin).text == null
                || findViewById<EditText>(R.id.adpEtLengthMin).text.toString() == ""
                || findViewById<EditText>(R.id.adpEtLengthMin).text.toString() == ".") {
            showCustomToast("参数未填写完整！")
            return
        }
        if (findViewById<EditText>(R.id.adpEtLengthMax).text == null
                || findViewById<EditText>(R.id.adpEtLengthMax).text.toString() == ""
                || findViewById<EditText>(R.id.adpEtLengthMax).text.toString() == ".") {
            showCustomToast("参数未填写完整！")
            return
        }
        if (findViewById<EditText>(R.id.adpEtWidthMin).text == null
                || findViewById<EditText>(R.id.adpEtWidthMin).text.toString() == ""
                || findViewById<EditText>(R.id.adpEtWidthMin).text.toString() == ".") {
            showCustomToast("参数未填写完整！")
            return
        }
        if (findViewById<EditText>(R.id.adpEtWidthMax).text == null
                || findViewById<EditText>(R.id.adpEtWidthMax).text.toString() == ""
                || findViewById<EditText>(R.id.adpEtWidthMax).text.toString() == ".") {
            showCustomToast("参数未填写完整！")
            return
        }
        // compareTo returns 1 only when the minimum is larger, so equal bounds are allowed: min
        // 100 and max 100 compare as 0 and the save goes on.
        if (BigDecimal(findViewById<EditText>(R.id.adpEtLengthMin).text.toString() ).compareTo(BigDecimal(findViewById<EditText>(R.id.adpEtLengthMax).text.toString())) == 1) {
            showCustomToast("最小长度不能大于最大长度")
            return
        }
        if (BigDecimal(findViewById<EditText>(R.id.adpEtWidthMin).text.toString() ).compareTo(BigDecimal(findViewById<EditText>(R.id.adpEtWidthMax).text.toString())) == 1) {
            showCustomToast("最小宽度不能大于最大宽度")
            return
        }
        // Sends the raw field texts rather than the parsed BigDecimal values, so the request
        // carries exactly what was typed.
        mPresenter?.saveDeviceParams(findViewById<EditText>(R.id.adpEtLengthMin).text.toString(),
                findViewById<EditText>(R.id.adpEtLengthMax).text.toString(),
                findViewById<EditText>(R.id.adpEtWidthMin).text.toString(),
                findViewById<EditText>(R.id.adpEtWidthMax).text.toString())
    }

    override fun createPresenter() {
        mPresenter = DeviceParamPresenterImpl()
    }

    /**
     * Only the first element of the array is used. A null argument or an empty array leaves the
     * fields as they are, yet isEdit is still cleared.
     */
    override fun setDeviceParams(je: JsonElement?) {
        if (je != null) {
            val ja = je.asJsonArray
            if (ja.size() > 0) {
                val jo = ja[0].asJsonObject
                // Shows the stored number without trailing zeros (120.0 as 120); a missing key clears the field.
                findViewById<EditText>(R.id.adpEtLengthMin).setText(if (jo.has("fminlength")) BigDecimal(jo.get("fminlength").asString).stripTrailingZeros().toPlainString() else "")
                findViewById<EditText>(R.id.adpEtLengthMax).setText(if (jo.has("fmaxlength")) BigDecimal(jo.get("fmaxlength").asString).stripTrailingZeros().toPlainString() else "")
                findViewById<EditText>(R.id.adpEtWidthMin).setText(if (jo.has("fminwidth")) BigDecimal(jo.get("fminwidth").asString).stripTrailingZeros().toPlainString() else "")
                findViewById<EditText>(R.id.adpEtWidthMax).setText(if (jo.has("fmaxwidth")) BigDecimal(jo.get("fmaxwidth").asString).stripTrailingZeros().toPlainString() else "")
            }
        }
        // Cleared after the setText calls so that filling the fields from code does not count as a
        // user edit.
        isEdit = false
    }


    /**
     * With unsaved edits, cancel closes without saving and confirm runs saveParams, which closes
     * the screen only through the presenter after a successful save.
     */
    override fun backbtn(v: View) {
        if (isEdit) {
            showDialog("是否保存修改信息？", "取消", "保存", object : OnCancelListener {
                override fun cancel() {
                    finish()
                }
            }, object : OnConfirmListener {
                override fun confirm() {
                    saveParams()
                }
            })
        } else {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down event of the back key is consumed; other keys and actions fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (isEdit) {
                showDialog("是否保存修改信息？", "取消", "保存", object : OnCancelListener {
                    override fun cancel() {
                        finish()
                    }
                }, object : OnConfirmListener {
                    override fun confirm() {
                        saveParams()
                    }
                })
            } else {
                finish()
            }
            // Returning true stops the default back handling, so the screen closes only through
            // finish in the branches above.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Accepted input marks the form as edited (setDeviceParams resets the flag after filling the fields).
    var inputFilter: InputFilter = DeviceParamFilter(this) { isEdit = true }
}
