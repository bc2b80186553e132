/*
 * Shows a full-width dialog at the bottom of the screen with four share targets and a cancel
 * button, and reports which target was tapped. A caller creates it, registers an
 * OnItemClickListener, then shows it. Every click, cancel included, goes through onClick, which
 * calls at most one listener method and then dismisses the dialog.
 */
package com.example.djkg.me.fragment

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout

import com.example.djkg.R

//底部分享的对话框
class BottomShareDialog : Dialog, View.OnClickListener {

    /**
     * Stays null until setOnItemClickListener is called; onClick uses safe calls, so taps before
     * that only close the dialog.
     */
    private var onItemClickListener: OnItemClickListener? = null


    interface OnItemClickListener {
        //微信分享
        fun weChatShare()
        //朋友圈分享
        fun friendShare()
        //微博分享
        fun weiboShare()
        //qq分享
        fun qqShare()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    constructor(mContext: Context) : super(mContext, R.style.buttom_menu_dialog) {

        val window = window

        //底部对话框显示的布局
        setContentView(R.layout.dialog_buttom_share)

        window.setWindowAnimations(R.style.BottomToTopAnim)

        val lp = window.attributes

        // Width fills the screen and height follows the content, and bottom gravity pins the sheet
        // to the lower edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM

        //点击外面是否消失
        setCanceledOnTouchOutside(true)
        //设置监听事件
        findViewById<Button>(R.id.dbsBtnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dbsLlFriend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dbsLlWeChat).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dbsLlWeibo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dbsLlQQ).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
        //微信分享
            R.id.dbsLlWeChat -> {
                onItemClickListener?.weChatShare()
            }
        //朋友圈分享
            R.id.dbsLlFriend -> {
                onItemClickListener?.friendShare()
            }
        //微博分享
            R.id.dbsLlWeibo -> {
                onItemClickListener?.weiboShare()
            }
        //qq分享
            R.id.dbsLlQQ -> {
                onItemClickListener?.qqShare()
            }
        }
        // Runs after the when for every id, so the cancel button, which has no branch of its own,
        // only closes the dialog.
        dismiss()
    }

}
