/*
 * Runs the settings screen: it shows the cache size and opens sub-pages from row clicks, clears
 * the image cache, asks the presenter to log out, and shares an app link to WeChat or QQ.
 * initEventAndData must run first, because it creates the WeChat handle `api` and the QQ handle
 * `mTencent` that the share paths use. QQ sharing writes the launcher icon to a JPEG on external
 * storage before sending. QQ results come back through onActivityResult, which hands them to the
 * SDK so that onComplete, onError or onCancel show a toast.
 */
package com.example.djkg.me.setting

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.view.View

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.me.accountsecurity.AccountSecurityActivity
import com.example.djkg.me.address.AddressManageActivity
import com.example.djkg.me.deviceparam.DeviceParamActivity
import com.example.djkg.me.fragment.BottomShareDialog
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.glide.GlideCatchUtil
import com.example.djkg.widget.bottomMenuDialog.BottomMenuDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.activity_setting.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class SettingActivity : BaseActivity<SettingPresenterImpl>(), BaseContract.SettingAcView,BottomMenuDialog.OnItemChooseListener,IUiListener{
    /**
     * An override with no arguments that only asks the presenter, if one exists, to log out.
     */
    override fun onClick() {
        mPresenter?.outLogin()
    }

    override fun getLayout(): Int {

        return R.layout.activity_setting
    }

    override fun initEventAndData() {
        // Any stored parentId other than the empty string hides the address, sub-account,
        // account-security and device-parameter rows along with their divider lines.
        if ("" != SharedPreferencesManager.getInstance().getData(this@SettingActivity, "user", "parentId")) {
            as_layout_address.visibility = View.GONE
            as_line_address.visibility = View.GONE
            as_layout_subaccount.visibility = View.GONE
            as_line_subaccount.visibility = View.GONE
            as_layout_account.visibility = View.GONE
            as_line_account.visibility = View.GONE
            as_layout_deviceparm.visibility = View.GONE
            as_line_deviceparm.visibility = View.GONE
        }
        val instance = GlideCatchUtil.getInstance()
        asTvClear.text = instance.cacheSize

        // Both SDK handles are created here, so a share started before this method runs finds null
        // handles.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this.applicationContext)

    }

    override fun createPresenter() {
        mPresenter = SettingPresenterImpl()
    }

    fun asClick(v: View){
        when(v.id){
            R.id.as_layout_address->{
                openActivity(AddressManageActivity::class.java)
            }
            R.id.as_layout_subaccount->{
                // This row does not open a screen directly; it asks the presenter to load the
                // user.
                mPresenter?.getUser()
            }
            R.id.as_layout_deviceparm->{
                openActivity(DeviceParamActivity::class.java)
            }
            R.id.as_layout_account->{
                openActivity(AccountSecurityActivity::class.java)
            }
            R.id.as_layout_clear->{
                // The size label is reset only when the clear reports success; on failure it keeps
                // the old size.
                val b = GlideCatchUtil.getInstance().clearCacheDiskSelf()
                if (b) {
                    showCustomToast("成功清理缓存！")
                    asTvClear.text = "0.00MB"
                }
            }
            R.id.as_layout_aboutus->{
                openActivity(AboutUsActivity::class.java)
            }
            R.id.as_layout_share->{
                showShare()
            }
            R.id.as_tv_logout->{
                showMenu()
            }
        }
    }
    fun showMenu() {
        dialog = BottomMenuDialog(this)
        dialog?.show()
    }

    var dialog: BottomMenuDialog? = null

    var api:IWXAPI? = null

    var mTencent: Tencent? = null

    /**
     * The four dialog callbacks route as follows: friendShare posts to the WeChat timeline,
     * weChatShare posts to a chat, qqShare goes to shareToQQ, and weiboShare does nothing.
     */
    fun showShare() {
        val shareDialog =
                BottomShareDialog(this)
        shareDialog.setOnItemClickListener(object :
                BottomShareDialog.OnItemClickListener {
            override fun friendShare() {
                shareWeChat(SendMessageToWX.Req.WXSceneTimeline);
            }

            override fun weChatShare() {
                shareWeChat(SendMessageToWX.Req.WXSceneSession);
            }


            override fun weiboShare() {}

            override fun qqShare() {
               shareToQQ()
            }


        })
        shareDialog.show()
    }

    /**
     * The icon is saved first so that the file check below can attach it. If the write failed, the
     * share is still sent, just without an image.
     */
    private fun shareToQQ() {
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        saveBitmap(bmp)
        val params = Bundle()
        // The same string keys and type are read by mTencent.shareToQQ. The listener passed is
        // this activity.
        params.putInt("req_type", 1)
        params.putString("title", "示例商城")
        params.putString("summary", "示例商城-让包装采购变的更简单、省心、省钱。")
        params.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.djkg&fromcase=40003")
        val imagePath = Environment.getExternalStorageDirectory().absolutePath + "/cps/file/" + "qqShare.jpg"
        if (File(imagePath).exists()) {
            params.putString("imageLocalUrl", imagePath)
        }
        params.putString("appName", "示例商城")
        mTencent?.shareToQQ(this, params, this)
    }

    /**
     * The scene picks the destination, for example WXSceneTimeline from friendShare or
     * WXSceneSession from weChatShare. The message is a web page link with the launcher icon as
     * its thumbnail.
     */
    fun shareWeChat(scene: Int) {
        if(api?.isWXAppInstalled()!!){
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.djkg&fromcase=40003"
        val msg = WXMediaMessage(webpage)
        msg.title = "示例商城"
        msg.description = "示例商城-让包装采购变的更简单、省心、省钱。"
        val bmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        // needRecycle is true, so the decoded bitmap is recycled inside bmpToByteArray and must
        // not be used afterwards.
        msg.thumbData = bmpToByteArray(bmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = "分享"
        req.message = msg
        req.scene = scene
        api?.sendReq(req)
    }else{
        showCustomToast("您未安装微信")
    }

}

/**
 * Compresses to PNG, where the quality value has no effect. The bytes are taken from the stream
 * after compress, so recycling the bitmap before toByteArray still leaves the result intact.
 */
fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    val output = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
    if (needRecycle) {
        bmp.recycle()
    }
    val result = output.toByteArray()
    try {
        output.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}


/**
 * Dismisses the logout menu if it is still showing, so the dialog is not left attached to a
 * destroyed activity.
 */
override fun onDestroy() {
    super.onDestroy()
    if (dialog != null && dialog!!.isShowing) {
        dialog?.dismiss()
    }
}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to the QQ SDK, which then calls this activity's onComplete, onError
        // or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)

    }

    override fun onCancel() {
        showCustomToast("取消分享!")
    }

    override fun onError(e: UiError?) {
        showCustomToast("分享失败!")
    }

    override fun onComplete(response: Any?) {
        showCustomToast("分享成功!")
    }

    /**
     * Any old file is deleted first, so each QQ share writes a fresh copy of the icon.
     */
    fun saveBitmap(bm: Bitmap) {
        val destPath = Environment.getExternalStorageDirectory().absolutePath + "/cps/file/" + "qqShare.jpg"
        val file = File(destPath)
        if (file.exists()) {
            file.delete()
        }
        writeBitmap(file, bm)
    }

    private fun writeBitmap(file: File, bm: Bitmap) {
        try {
            val dir = Environment.getExternalStorageDirectory().absolutePath + "/cps/file/"
            // Creates the folder before opening the stream, because FileOutputStream fails if the
            // parent folder is missing.
            File(dir).mkdirs()
            val fos = FileOutputStream(file)
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // On any exception the partial file is removed, so shareToQQ's exists check then
            // leaves out the image.
            file.delete()
        }

    }
}
