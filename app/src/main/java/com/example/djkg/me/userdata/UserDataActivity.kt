/*
 * Shows the user's profile screen: phone, avatar and certification status are read from the "user"
 * SharedPreferences store. Tapping the photo row asks for camera permission, then a bottom dialog
 * opens GalleryFinal's gallery or camera, which initGalleryFinal configures at the start of
 * initEventAndData. The picked photo goes to the presenter's uploadPic, and the view callbacks
 * setPic and saveImageSuccess then redraw audIvPhoto. setAuth writes the certification fields to
 * preferences and re-runs checkAuth, which reads only from preferences.
 */
package com.example.djkg.me.userdata

import android.support.design.widget.Snackbar
import android.view.View

import cn.finalteam.galleryfinal.CoreConfig
import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.ThemeConfig
import cn.finalteam.galleryfinal.model.PhotoInfo

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.User
import com.example.djkg.me.authentication.UILImageLoader
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_user_data.*

class UserDataActivity : BaseActivity<UserDataPresenterImpl>(), BaseContract.UserDataAcView {


    companion object{
        /**
         * Permission request code; any class can read it, but only this class can change it.
         */
        var CAMERA =1
            private set
    }

    private var permiss: PermissionManager? = null
    // Passed to GalleryFinal; the shared result callback does not look at it.
    private val REQUEST_CODE_CAMERA = 1000
    private val REQUEST_CODE_GALLERY = 1001

    // Local path of the last picked photo, shown by saveImageSuccess.
    private var imageUrl = ""


    override fun getLayout(): Int {
        return R.layout.activity_user_data
    }

    override fun initEventAndData() {
        initGalleryFinal()
        shlTvTitle.text = "基础资料"
        audTvPhone.text = SharedPreferencesManager.getInstance().getData(this, "user", "phoneEpt")
        var headPic = SharedPreferencesManager.getInstance().getData(this, "user", "headPic")
        // An empty value means no avatar is stored, so the layout's image stays.
        if ("" != headPic) {
            GlideImageUtil.loadWebImage(this, "https://app.photohost.example/$headPic", audIvPhoto)
        }
        // Calls the presenter's checkAuth, not the method below; this screen's checkAuth runs from
        // setAuth.
        mPresenter?.checkAuth()
    }

    // Maps the stored certification code to a label and a badge, and returns true when the
    // customer name is shown. For example, 13 shows fcustName with the attestation icon, while 15
    // matches no group and falls to the not-certified branch.
    fun checkAuth(): Boolean {
        var fcertification = SharedPreferencesManager.getInstance().getIntData(this, "user", "certification")
        var fcustName = SharedPreferencesManager.getInstance().getData(this, "user", "fcustName")
        when (fcertification) {
            0, 10, 12, 20, 22 -> {
                audTvCutName.text = "未认证"
                audIvAuth.visibility = View.GONE
                return false
            }
            11, 13, 14, 23, 25 -> {
                audTvCutName.text = fcustName
                audIvAuth.setImageResource(R.mipmap.data_icon_attestation)
                return true
            }
            21, 26, 27 -> {
                audTvCutName.text = fcustName
                audIvAuth.setImageResource(R.mipmap.data_icon_company)
                return true
            }
            else -> {
                audTvCutName.text = "未认证"
                audIvAuth.visibility = View.GONE
                return false
            }
        }
    }

    override fun setAuth(user: User) {
        // Written first because checkAuth takes its values from preferences, not from user.
        SharedPreferencesManager.getInstance().putIntData(this, "user", "certification", user.fcertification)
        SharedPreferencesManager.getInstance().putData(this, "user", "fcustName", user.fcustName)
        checkAuth()
    }

    override fun saveImageSuccess() {
        showCustomToast("保存成功！")
        // Loads imageUrl, the local path kept when the photo was picked.
        GlideImageUtil.loadWebImageSimple(this, imageUrl, audIvPhoto)
    }

    // Dispatches on the view id; any other id does nothing.
    fun audClick(v: View) {
        when (v.id) {
            R.id.audLlPhoto -> {
                getCamera()
            }
            R.id.audLlPhone -> {
                showCustomToast("手机号不能修改哦～")
            }
            R.id.audLlAuthName -> {
                showCustomToast("认证名不能修改哦～")
            }
            R.id.audLlCompany -> {
                openActivity(CompanyInfoActivity::class.java)
            }
        }
    }

    fun getCamera() {
        // Kept in a field because onRequestPermissionsResult and the Snackbar action both use the
        // same manager.
        permiss = PermissionManager.with(this)
                .addRequestCode(CAMERA)
                .permissions(android.Manifest.permission.CAMERA)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        val dialog = ButtomIOSDialog(this@UserDataActivity)
                        dialog.setOnItemChooseListener(object : ButtomIOSDialog.OnItemChooseListener {
                            override fun choosePhoto() {
                                GalleryFinal.openGallerySingle(REQUEST_CODE_GALLERY, mOnHanlderResultCallback)
                            }

                            override fun takePhoto() {
                                GalleryFinal.openCamera(REQUEST_CODE_CAMERA, mOnHanlderResultCallback)
                            }

                        })
                        dialog?.show()
                    }

                    override fun onDenied() {
                        showToast("相机权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<out String>) {
                        // A duration of -2 equals Snackbar.LENGTH_INDEFINITE, so the bar stays
                        // until it is acted on or dismissed.
                        Snackbar.make(audLlCompany, "拍照需要获取相机权限", -2)
                                .setAction("获取权限", {
                                    // Retries the request through the same manager from the
                                    // Snackbar action.
                                    permiss?.setIsPositive(true)
                                    permiss?.request()
                                }).show()
                    }
                })
                .request()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Every permission result is forwarded, whatever the requestCode.
        permiss?.onPermissionResult(permissions, grantResults)
    }

    private var mOnHanlderResultCallback = object : GalleryFinal.OnHanlderResultCallback {
        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>?) {
            // The whole list goes to the presenter, but only the first photo's path is kept for
            // display.
            if (resultList != null && !resultList.isEmpty()) {
                mPresenter?.uploadPic(resultList)
                imageUrl = resultList.get(0).photoPath
            }
        }

        // Failures are ignored, and no message is shown.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String) {

        }
    }

    override fun setPic(jsonObject: JsonObject) {
        // The relative path is stored so that initEventAndData can rebuild the full URL on a later
        // visit.
        SharedPreferencesManager.getInstance().putData(this, "user", "headPic", jsonObject.get("fileurl").asString)
        GlideImageUtil.loadWebImage(this, "https://app.photohost.example/" + GlideImageUtil.compressImage(jsonObject.get("fileurl").asString, "80"), audIvPhoto)
    }

    // Must run before any GalleryFinal open call; initEventAndData calls it first.
    private fun initGalleryFinal() {


        //配置主题
        val theme = ThemeConfig.Builder()
                .setTitleBarBgColor(GetResourcesUtil.getColor(this, R.color.appBg))
                .setCheckSelectedColor(GetResourcesUtil.getColor(this, R.color.appBg))
                .setCropControlColor(GetResourcesUtil.getColor(this, R.color.appBg))
                .build()
        //配置功能
        val functionConfig = FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableCrop(true)
                .setEnableRotate(true)
                .setCropSquare(true)
                .setEnablePreview(true)
                .build()
        //配置imageloader
        val imageloader = UILImageLoader()
        // The same app colour is used for the title bar, check marks and crop controls, with
        // square cropping enabled.
        val coreConfig = CoreConfig.Builder(this, imageloader, theme)
                .setFunctionConfig(functionConfig)
                .build()
        // Sets GalleryFinal's configuration, which the later open calls use.
        GalleryFinal.init(coreConfig)
    }

    override fun createPresenter() {
        // The presenter is created here and accessed through mPresenter with safe calls.
        mPresenter = UserDataPresenterImpl()
    }

}
