/*
 * Shows a form for creating or editing a delivery address. When editing, the form is filled from
 * an AddressBean passed in the "address" extra. One address object collects everything: the text
 * fields supply name, phone and remark on save, and the map screen's result supplies the area,
 * detail and coordinates. Saving validates the inputs, then hands the bean to one of four
 * presenter calls, chosen by edit mode and by whether an "integral" extra is present.
 */
package com.example.djkg.me.address

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.AddressBean
import com.example.djkg.util.CheckStringReg
import kotlinx.android.synthetic.main.activity_address_new.*
import java.util.regex.Pattern

class AddressNewActivity : BaseActivity<AddressNewPresenterImpl>(), BaseContract.AddressNewAcView {

    /**
     * Set once in initEventAndData from whether an address extra exists, and read on save to
     * choose between update and save calls.
     */
    private var isEdit = false
    /**
     * Starts empty for a new address; when editing it is replaced with the passed bean, so update
     * calls carry that bean's other fields unchanged.
     */
    private var address = AddressBean()

    override fun getLayout(): Int {
        return R.layout.activity_address_new
    }

    override fun createPresenter() {
        mPresenter = AddressNewPresenterImpl()
    }

    override fun initEventAndData() {
        if (intent.getSerializableExtra("address") == null) {
            shlTvTitle.text = "新增地址"
            isEdit = false
        } else {
            shlTvTitle.text = "修改地址"
            isEdit = true
            address = intent.getSerializableExtra("address") as AddressBean
            aanEtName.setText(address.fconsignee)
            aanEtPhone.setText(address.fcontactway)
            aanEtRemark.setText(address.faddressremark)
            // The area label is the three region names joined with no separator.
            aanTvArea.text = address.fprovincename + address.fcityname + address.fareaname
            aanTvAddress.text = address.faddressdetail
            aanSwDefault.isChecked = address.fdefault == 1
        }
        aanLlMapChoose.setOnClickListener { openActivity(MapSearchAddressActivity::class.java, Bundle.EMPTY, 1) }

        // Both filters run on each edit, and the character filter can reject input before the
        // length limit is applied.
        aanEtName.filters = arrayOf(inputFilter, InputFilter.LengthFilter(10))
        aanEtRemark.filters = arrayOf(inputFilter, InputFilter.LengthFilter(30))
        //保存
        aanBtnSave.setOnClickListener {
            address.fconsignee = aanEtName.text.toString()
            address.faddressremark = aanEtRemark.text.toString()
            address.fcontactway = aanEtPhone.text.toString()
            // toString() on the field text is never null, so these checks catch only empty input.
            if (address.fconsignee!!.isEmpty()) {
                showCustomToast("请填写收货人")
                return@setOnClickListener
            }
            if (address.fcontactway!!.isEmpty()) {
                showCustomToast("请填写手机号")
                return@setOnClickListener
            }
            if (!CheckStringReg.checkPhone(address.fcontactway)) {
                showCustomToast("输入手机号格式错误")
                return@setOnClickListener
            }
            // Stored as 1 or 0 to match the fdefault == 1 check used when the form is loaded.
            address.fdefault = if (aanSwDefault.isChecked) 1 else 0
            // 请求保存或更新
            if (isEdit) {
                // The "integral" extra is tested only for presence; its string value is never
                // read.
                if (intent.getStringExtra("integral") == null) {
                    mPresenter?.updateAddress(address)
                } else {
                    mPresenter?.updateIntegralAddress(address)
                }
            } else {
                if (intent.getStringExtra("integral") == null) {
                    mPresenter?.saveAddress(address)
                } else {
                    mPresenter?.saveIntegralAddress(address)
                }
            }
        }
    }

    /**
     * 返回数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode 1 is handled and the request code is not checked, so any other result
        // leaves the form unchanged.
        when(resultCode) {
            1 -> {

                val addressBack = data?.getSerializableExtra("address") as AddressBean
                // Only the location fields are copied into the existing bean, so the name, phone,
                // remark and default flag already entered are kept.
                address.fprovincename = addressBack.fprovincename
                address.fcityname = addressBack.fcityname
                address.fareaname = addressBack.fareaname
                address.faddressdetail = addressBack.faddressdetail
                address.flnglat = addressBack.flnglat
                aanTvArea.text = address.fprovincename + address.fcityname + address.fareaname
                aanTvAddress.text = address.faddressdetail
            }
        }
    }

    companion object {
        var ACCESS_FINE_LOCATION = 1
            private set
    }

    var inputFilter: InputFilter = object : InputFilter {
        // Matches any character that is not an ASCII letter, digit, underscore or CJK ideograph in
        // U+4E00–U+9FA5.
        internal var pattern: Pattern = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5_]")
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            val matcher = pattern.matcher(source)
            // One disallowed character rejects the whole inserted chunk, because returning an
            // empty string drops it while null keeps the input as typed. For example, pasting
            // "ab!" inserts nothing and shows the toast.
            return if (matcher.find()) {
                showCustomToast("只能输入汉字,英文，数字")
                ""
            } else {
                null
            }
        }
    }
}
