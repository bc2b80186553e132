/*
 * Shows a short, centred toast that uses a custom layout. Each call inflates a fresh view, puts
 * the message in its text field and shows the toast, so the class holds no state between calls.
 */
package com.example.djkg.widget.customToast

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.example.djkg.R

class CustomToast {

    fun showToast(mContext: Context, msg: String) {
        // There is no parent, so the layout's root parameters are not applied; the toast hosts the
        // view instead.
        val toastRoot = LayoutInflater.from(mContext).inflate(R.layout.toast, null)
        val msgTv = toastRoot.findViewById<TextView>(R.id.toast_msg)
        msgTv.text = msg
        val toast = Toast(mContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = toastRoot
        toast.show()
    }
}
