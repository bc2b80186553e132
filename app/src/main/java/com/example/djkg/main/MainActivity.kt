/*
 * Hosts the four tab fragments in one container and routes launch intents to a tab and an optional
 * follow-up screen. Tabs other than the first need a stored userId; without one, a tap opens login
 * instead. On start it asks the presenter for an update check, and for user data when someone is
 * logged in. showUpdate then offers the update dialog, the presenter downloads, and updateProgress
 * feeds the progress dialog through handler.
 */
package com.example.djkg.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.VersionBean
import com.example.djkg.index.fragment.IndexFragment
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.me.fragment.MeFragment
import com.example.djkg.me.setting.UpdateDialog
import com.example.djkg.order.frgment.OrderFragment
import com.example.djkg.shopcart.fragment.ShopCartFragment
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.numberprogressdialog.ProgressDialog

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File

/**
 * 主页：首页、订单、购物车、我的 四个tab
 * Int extra "state" picks the tab (0 首页, 1 订单, 2 购物车, 3 我的); "goTo" then opens
 * 1 the group-buy list or 2 the integral mall on top.
 */
class MainActivity : BaseActivity<MainPresenterImpl>(), BaseContract.MainAcView {

    /**
     * Created on the first progress report of a download and cleared when the done message is
     * handled, so each download gets a fresh dialog.
     */
    private var progressDialog: ProgressDialog? = null

    override fun getLayout(): Int {
        return R.layout.activity_main
    }

    override fun createPresenter() {
        mPresenter = MainPresenterImpl()
    }

    override fun initEventAndData() {
        val tabs = arrayOf<View>(amTvIndex, amTvOrder, amTvShopCart, amTvMe)
        for (i in tabs.indices) {
            tabs[i].setOnClickListener {
                // 订单、购物车、我的 需要登录
                if (i != 0 && SharedPreferencesManager.getInstance().getData(this, "user", "userId").isEmpty()) {
                    // The tab is not switched; the current one stays selected.
                    openActivity(LoginAcitvity::class.java)
                    showCustomToast("没有权限哦,需要登录")
                } else {
                    showTab(i)
                }
            }
        }
        selectFromIntent()
        // The update check runs whether or not anyone is logged in.
        mPresenter?.checkUpdate()
        if (!SharedPreferencesManager.getInstance().getData(this, "user", "userId").isEmpty()) {
            mPresenter?.getUserDate()
        }
    }

    /**
     * singleTask: callers reach the running instance here, so the new extras replace the old ones.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent keeps returning the launch intent and selectFromIntent would
        // read the old extras.
        setIntent(intent)
        selectFromIntent()
    }

    private fun selectFromIntent() {
        showTab(intent.getIntExtra("state", 0))
        when (intent.getIntExtra("goTo", 0)) {
            1 -> openActivity(GroupPurchaseActivity::class.java)
            2 -> openActivity(IntegralMainActivity::class.java)
        }
        // handled once, not again when the activity is recreated
        intent.removeExtra("goTo")
    }

    /**
     * Hides the other tabs' fragments and shows (adding it the first time) the one of index.
     */
    private fun showTab(index: Int) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        for (i in 0..3) {
            // Fragments are looked up by tags "0" to "3", so ones restored after recreation are
            // reused instead of being added twice.
            val f = fm.findFragmentByTag(i.toString())
            if (i != index && f != null && !f.isHidden) {
                ft.hide(f)
            }
        }
        val f = fm.findFragmentByTag(index.toString())
        if (f == null) {
            ft.add(R.id.amFlContent, newFragment(index), index.toString())
        } else if (f.isHidden) {
            ft.show(f)
        }
        // Does not throw when called after the activity's state is saved, for example from
        // onNewIntent; such a change may be lost if the activity is restored.
        ft.commitAllowingStateLoss()
        amTvIndex.isSelected = index == 0
        amTvOrder.isSelected = index == 1
        amTvShopCart.isSelected = index == 2
        amTvMe.isSelected = index == 3
    }

    private fun newFragment(index: Int): Fragment {
        return when (index) {
            1 -> OrderFragment()
            2 -> ShopCartFragment()
            3 -> MeFragment()
            else -> IndexFragment()
        }
    }

    override fun showUpdate(versionBean: VersionBean) {
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        // An update is offered only for a newer build; an installed build below limitbuildnumber
        // also makes the dialog uncloseable.
        if (versionBean.lastbuildnumber > pInfo.versionCode) {
            val updateDialog = UpdateDialog(this)
            // 低于最低构建序号时必须更新
            if (versionBean.limitbuildnumber > pInfo.versionCode) {
                updateDialog.setCloseAble(false)
            }
            updateDialog.setLog(versionBean.updatelog)
            updateDialog.setOnUpdateListener(object : UpdateDialog.OnUpdateListener {
                override fun update() {
                    // The last argument is true when the update is optional: installed 40, last 45
                    // and limit 42 give false, a forced update.
                    mPresenter?.downloadApk(versionBean.lastupdateurl, versionBean.lastversion, versionBean.limitbuildnumber <= pInfo.versionCode)
                }
            })
            updateDialog.show()
        } else {
            // already up to date: remove a leftover installer of this version
            val file = File(filesDir.absolutePath, "djcps_${versionBean.lastversion}.apk")
            // Only the installer named after lastversion in filesDir is removed; other downloaded
            // files stay.
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Called from the download thread too, so the dialog is updated through handler.
     */
    override fun updateProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this, "下载中", null)
            progressDialog?.show()
            progressDialog?.setMax(100)
        }
        // A zero length would divide by zero, so no percentage is sent then.
        if (contentLength != 0L) {
            val msg = Message()
            msg.what = 1
            val bundle = Bundle()
            // Doing the Long multiplication before the division keeps precision: 512000 of 2048000
            // bytes gives 25.
            bundle.putInt("value", (100 * bytesRead / contentLength).toInt())
            msg.data = bundle
            handler.sendMessage(msg)
        }
        // Done is queued after any percentage above, so the dialog closes only after the last
        // progress update.
        if (done) {
            handler.sendEmptyMessage(2)
        }
    }

    /**
     * Built on the activity's thread as a field, so its messages are handled there: message 1
     * carries a percentage in "value", and message 2 closes the dialog.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> progressDialog?.setProgress(msg.data.getInt("value"))
                2 -> {
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            }
        }
    }
}
