/*
 * Declares the callbacks a screen must supply: show and close a loading indicator, two toast
 * forms, four showDialog overloads, and opening another activity with an optional Bundle and
 * request code.
 */
package com.example.djkg.base

import android.os.Bundle

import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

interface BaseView {
    fun showLoading()
    fun closeLoading()
    fun showToast(message: String)
    fun showCustomToast(message: String)
    fun showDialog(msg: String, onConfirmListener: OnConfirmListener?)
    fun showDialog(
        resId: Int,
        msg: String,
        cancelText: String,
        confirmText: String,
        onCancelListener: OnCancelListener?,
        onConfirmListener: OnConfirmListener?
    )

    fun showDialog(
        msg: String,
        cancelText: String,
        confirmText: String,
        onCancelListener: OnCancelListener?,
        onConfirmListener: OnConfirmListener?
    )

    /**
     * Unlike the other three overloads, this one takes a non-null confirm listener.
     */
    fun showDialog(resId: Int, msg: String, onConfirmListener: OnConfirmListener)
    fun openActivity(
        goToClass: Class<*>,
        bundle: Bundle = Bundle(),
        requestCode: Int = -1000
    )
}
