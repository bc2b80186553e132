/*
 * Shows the installed version name and handles the About page clicks: checking for updates and
 * opening the user agreement. A check-update click goes to the presenter, which calls back
 * showUpdate with server version data. showUpdate compares build numbers with the installed
 * versionCode, then either offers an update dialog or removes a leftover installer. Download
 * progress comes back through updateProgress, which creates the progress dialog on its first call
 * and posts percentages and a finish signal to handler, which updates or dismisses the dialog.
 */
package com.example.djkg.me.setting

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.VersionBean
import com.example.djkg.lifecycle.UserAgreementActivity
import com.example.djkg.widget.numberprogressdialog.ProgressDialog
import kotlinx.android.synthetic.main.activity_about_us.*
import java.io.File

class AboutUsActivity : BaseActivity<AboutUsPresenterImpl>(), BaseContract.AboutUsAcView {
    /**
     * Created on the first updateProgress call and set back to null by the handler on message 2,
     * so the next download builds a fresh dialog.
     */
    private var progressDialog : ProgressDialog ?= null
    override fun getLayout(): Int {
        return R.layout.activity_about_us
    }

    override fun initEventAndData() {
        val manager = packageManager
        val pInfo = manager.getPackageInfo(packageName, 0)
        aauTvVersion.text = "示例商城 DEMO ${pInfo.versionName}"
        shlTvTitle.text = "关于团购平台"
    }

    fun asClick(v: View){
        when(v.id){
            R.id.aauLlCheck -> {
                mPresenter?.checkUpdate()
            }
            R.id.aauLlAgreement -> {
                openActivity(UserAgreementActivity::class.java)
            }
        }
    }

    override fun showUpdate(version: VersionBean) {
        val manager = packageManager
        val pInfo = manager.getPackageInfo(packageName, 0)
        // An update is offered only when the server build is strictly higher, and a
        // limitbuildnumber above the installed build makes it forced. For example, installed 10
        // and last 12 with limit 11 gives a non-closable dialog and canCancel false, while limit
        // 10 gives an optional update.
        if(version.lastbuildnumber > pInfo.versionCode) {
            val updateDialog = UpdateDialog(this)
            if(version.limitbuildnumber > pInfo.versionCode){
                updateDialog.setCloseAble(false)
            }
            updateDialog.setLog(version.updatelog)
            updateDialog.setOnUpdateListener(object : UpdateDialog.OnUpdateListener{
                override fun update() {
                    mPresenter?.downloadApk(version.lastupdateurl, version.lastversion, version.limitbuildnumber <= pInfo.versionCode)
                }
            })
            updateDialog.show()
        } else {
            showCustomToast("已是最新版本")
            // already up to date: remove a leftover installer of this version
            val file = File(filesDir.absolutePath, "demo_v${version.lastversion}.apk")
            if(file.exists()){
                file.delete()
            }
        }
    }

    override fun updateProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
        if(progressDialog == null){
            progressDialog = ProgressDialog(this, "下载中", null)
            progressDialog?.show()
            progressDialog?.setMax(100)
        }

        // A zero length, as in the presenter's opening (0, 0, false) call, only creates the
        // dialog. Otherwise the percentage uses Long integer division, so 512 of 2048 bytes gives
        // 25.
        if (contentLength != 0L) {
            val msg = Message()
            msg.what = 1
            val bundle = Bundle()
            bundle.putInt("value", (100 * bytesRead / contentLength).toInt())
            msg.data = bundle
            handler.sendMessage(msg)
        }

        // Message 2 is posted after any progress message of the same call, so the dialog is
        // dismissed only after the last value is applied.
        if(done){
            val msg = Message()
            msg.what = 2
            val bundle = Bundle()
            msg.data = bundle
            handler.sendMessage(msg)
        }
    }

    override fun createPresenter() {
        mPresenter = AboutUsPresenterImpl()
    }

    /**
     * Built without a looper argument, so it binds to the thread that constructs the activity, and
     * dialog changes run there. Message 1 carries the percentage under "value", and message 2
     * closes the dialog.
     */
    var handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                1 -> {
                    progressDialog?.setProgress(msg.data.getInt("value"))
                }
                2 -> {
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            }
        }
    }
}
