package com.example.djkg.me.deviceparam

import android.text.InputFilter
import android.text.Spanned
import com.example.djkg.base.BaseView
import java.math.BigDecimal

/**
 * The rule for the printing device's parameters (cm), on the settings screen and on the order
 * form's panel: at most one decimal place and no value above 500. onInput runs for each accepted input.
 */
class DeviceParamFilter(private val view: BaseView, private val onInput: () -> Unit) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // 得到将要输入的字符串 (the input takes the place of the selection dstart..dend)
        val str = (StringBuilder().append(dest.toString().substring(0, dstart)).append(source.toString()).append(dest.toString().substring(dend, dest.length))).toString()
        val string =str.split(".")
        // 只允许一个小数点
        if (str.replaceFirst(".", "").contains(".")) return ""
        // Rejects a second digit after the point: 12.3 passes, 12.34 is refused.
        if (string.size > 1 && string[1].length > 1) return ""
        // An empty field or a lone point counts as 0 so BigDecimal can parse it; 500 itself is
        // allowed, 500.1 is not.
        if (BigDecimal(if (str == "" || str == ".") "0" else str).compareTo(BigDecimal("500")) == 1) {
            view.showCustomToast("印刷设备参数不能大于500")
            return ""
        }
        // null keeps the typed input; returning an empty string drops it.
        onInput()
        return null;
    }
}
