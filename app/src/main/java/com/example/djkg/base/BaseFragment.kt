/*
 * Base fragment that links a presenter to its view and supplies the view-side helpers the
 * presenter calls: toasts, popup dialogs, a progress dialog and activity navigation. onCreateView
 * runs in a fixed order: inflate the subclass layout, fix the font scale, let the subclass create
 * mPresenter, attach this view, tint the status bar, build the progress handler, then run
 * initEventAndData. showLoading and closeLoading post messages 1 and 2 to a ProgressDialogHandler,
 * and onDestroy detaches the presenter.
 */
package com.example.djkg.base

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.example.djkg.net.ProgressDialogHandler
import com.example.djkg.util.StatusBarCompat
import com.example.djkg.widget.customToast.CustomToast
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnCancelListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

/**
 * 具备请求数据能力的基础Fragment类
 *
 */
abstract class BaseFragment<T : BasePresenter<BaseView>> : Fragment(), BaseView {

    /*view*/
    protected var rootView: View? = null
    /*presenter*/
    var mPresenter: T? = null
        protected set

    var loadDialog: ProgressDialogHandler? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so the root element's layout params are not
        // resolved against container.
        rootView = inflater!!.inflate(getLayout(), null)
        initFontScale()
        /*初始化Presenter*/
        createPresenter()
        /*注入View*/
        mPresenter!!.attachView(this)
        /*初始化沉浸式状态栏*/
        StatusBarCompat.compat(activity, Color.parseColor("#1886e3"))
        // A new handler is made on each view creation; dismissProgressDialog sets it to null, and
        // showProgressDialog makes a new one when it is needed again.
        loadDialog = ProgressDialogHandler(context, null, true)

        // This runs last, after createPresenter has set mPresenter and the attach step has used it
        // with !!, so subclasses can rely on both mPresenter and rootView here.
        initEventAndData()
        return rootView
    }


    /**
     * 初始化数据
     */
    protected abstract fun initEventAndData()

    /**
     * 设置Layout布局
     *
     * @return
     */
    protected abstract fun getLayout() : Int

    /**
     * 创建Presenter
     */
    protected abstract fun createPresenter()


    override fun closeLoading()
    {
        dismissProgressDialog()
    }

    override fun showLoading()
    {
        showProgressDialog()
    }

    /**
     * Makes scaledDensity equal to density, so sp sizes act like dp and ignore the system font
     * setting; for example, density 3.0 gives scaledDensity 3.0 even when the user picked 1.3. It
     * updates the host activity's base context resources, not only this fragment's.
     */
    private fun initFontScale() {
        val resources = resources
        val configuration = resources.configuration
        configuration.fontScale = 1f//1按钮是默认字体大小不随系统字体大小改变而改变,若是0.85,则字体会变小,若是1.3则字体会变大
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density
        activity!!.baseContext.resources.updateConfiguration(configuration, displayMetrics)
    }

    override fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun showCustomToast(message: String) {
        val toast = CustomToast()
        toast.showToast(activity!!, message)
    }

    /**
     * Builds a new handler when dismissProgressDialog has cleared the field, so showing after a
     * dismiss still works.
     */
    fun showProgressDialog() {
        if (loadDialog == null) {
            loadDialog = ProgressDialogHandler(context, null, true)
        }
        //1: 显示进度框
        val msg = loadDialog!!.obtainMessage(1)
        if (msg != null) {
            msg.sendToTarget()
        }
    }

    /**
     * Message 2 is sent only when a handler exists, but the field is cleared either way, so a
     * repeated dismiss does nothing.
     */
    fun dismissProgressDialog() {
        if (loadDialog != null) {
            //2: 关闭进度框
            val msg = loadDialog!!.obtainMessage(2)
            if (msg != null) {
                msg.sendToTarget()
            }
        }
        loadDialog = null
    }

    /**
     * Detaches the presenter if onCreateView set one.
     */
    override fun onDestroy() {
        super.onDestroy()
        /*释放资源*/
        mPresenter?.detachView()
    }

    override fun openActivity(goToClass: Class<*>, bundle: Bundle, requestCode : Int) {
        val intent = Intent(activity, goToClass)
        intent.putExtras(bundle)
        // -1000 means start without a result; any other requestCode uses the fragment's
        // startActivityForResult, so the result comes back to this fragment's onActivityResult.
        if(requestCode == -1000){
            startActivity(intent)
        }else{
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Has a click-handler signature; the view argument is not used.
     */
    fun backbtn(v: View) {
        activity!!.finish()
    }

    /**
     * Unlike the override variants, this builds the dialog on the given context instead of the
     * host activity.
     */
    fun showDialog(mContext: Context, msg: String, onConfirmListener: OnConfirmListener){
        val popupDialog = DefaultPopupDialog(mContext)
        popupDialog.setMsg(msg)
        popupDialog.setOnConfirmListener(onConfirmListener)
        popupDialog.show()
    }

    /**
     * Needs an attached activity, because activity!! throws when the fragment is detached; the
     * same holds for the other overrides.
     */
    override fun showDialog(msg: String, onConfirmListener: OnConfirmListener?) {
        val popupDialog = DefaultPopupDialog(activity!!)
        popupDialog.setMsg(msg)
        popupDialog.setOnConfirmListener(onConfirmListener)
        popupDialog.show()
    }
    override fun showDialog(imageRes: Int, msg: String, onConfirmListener: OnConfirmListener) {
        val popupDialog = DefaultPopupDialog(activity!!)
        popupDialog.setImage(imageRes)
        popupDialog.setMsg(msg)
        popupDialog.setOnConfirmListener(onConfirmListener)
        popupDialog.show()
    }

    override fun showDialog(
        msg: String,
        cancelText: String,
        confirmText: String,
        onCancelListener: OnCancelListener?,
        onConfirmListener: OnConfirmListener?
    ) {
        val popupDialog = DefaultPopupDialog(activity!!)
        // An empty cancelText hides the cancel button instead of setting its label; confirmText is
        // always applied.
        if("" == cancelText){
            popupDialog.setBtnCancelVisibility(false)
        }else{
            popupDialog.setBtnCancelText(cancelText)
        }
        popupDialog.setBtnOkText(confirmText)
        popupDialog.setMsg(msg)
        popupDialog.setOnCancelListener(onCancelListener)
        popupDialog.setOnConfirmListener(onConfirmListener)
        popupDialog.show()
    }

    override fun showDialog(
        imageRes: Int,
        msg: String,
        cancelText: String,
        confirmText: String,
        onCancelListener: OnCancelListener?,
        onConfirmListener: OnConfirmListener?
    ) {
        val popupDialog = DefaultPopupDialog(activity!!)
        popupDialog.setImage(imageRes)
        // Unlike the text-only variant, cancelText is always passed to setBtnCancelText, even when
        // empty, so the cancel button is never hidden here.
        popupDialog.setBtnCancelText(cancelText)
        popupDialog.setBtnOkText(confirmText)
        popupDialog.setMsg(msg)
        popupDialog.setOnCancelListener(onCancelListener)
        popupDialog.setOnConfirmListener(onConfirmListener)
        popupDialog.show()
    }

}
