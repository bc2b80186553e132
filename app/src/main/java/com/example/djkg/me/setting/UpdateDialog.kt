/*
 * Shows a bottom-animated update prompt with a transparent background, which the user can leave
 * only through its update or close buttons. The init block wires both buttons to onClick and
 * blocks back-key, outside-touch and cancel dismissal. Callers then set the log text and the
 * listener, and can optionally hide the close button.
 */
package com.example.djkg.me.setting

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.example.djkg.R

/**
 * 升级弹窗
 */
class UpdateDialog(mContext: Context) : Dialog(mContext, R.style.dialog), View.OnClickListener {

    private var onUpdateListener: OnUpdateListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update)
        window.setWindowAnimations(R.style.BottomToTopAnim)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A single back press has repeatCount 0 on both its down and up events, so it is
                // consumed; held repeats fall through, but setCancelable(false) still stops the
                // dialog from cancelling.
                if (event.repeatCount == 0) {
                    return@OnKeyListener true
                }
            }
            false
        })
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<ImageView>(R.id.duIvClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.duIvUpdate).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.duIvUpdate -> {
                // With no listener set, the update button only dismisses the dialog.
                onUpdateListener?.update()
                dismiss()
            }

            R.id.duIvClose -> dismiss()
        }
    }

    fun setOnUpdateListener(onUpdateListener: OnUpdateListener) {
        this.onUpdateListener = onUpdateListener
    }

    fun getOnUpdateistener(): OnUpdateListener? {
        return onUpdateListener
    }

    fun setLog(updatelog: String) {
        val duIvLog = findViewById<TextView>(R.id.duIvLog)
        duIvLog.text = updatelog
    }

    fun setCloseAble(b: Boolean) {
        // Only hides the button; passing true never makes a hidden close button visible again.
        if (!b) {
            findViewById<ImageView>(R.id.duIvClose).visibility = View.GONE
        }
    }

    interface OnUpdateListener {
        fun update()
    }
}
