/*
 * Collects a person's name, ID card number and front and back ID card photos, and sends them to
 * the presenter's uploadPerForApp. A photo comes from a GalleryFinal camera or gallery callback,
 * which replaces the single entry in mList1 (front) or mList2 (back). When the arguments carry
 * earlier certification data, getAuthPic fetches the saved image URLs. Loader threads then
 * download those images, and the main-thread handler caches each one as a file and adds it to its
 * list only if the user has not picked a photo yet. GalleryFinal is initialised in
 * initEventAndData, before any click can open a picker, and onDestroy deletes the cached files.
 */
package com.example.djkg.me.authentication

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.Snackbar
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.finalteam.galleryfinal.CoreConfig
import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.ThemeConfig
import cn.finalteam.galleryfinal.model.PhotoInfo
import cn.finalteam.toolsfinal.StringUtils

import com.bumptech.glide.Glide
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.lifecycle.UserAgreementActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager
import com.example.djkg.widget.bottomMenuDialog.BottomPhotoDialog
import com.example.djkg.widget.customToast.CustomToast
import com.google.gson.JsonObject

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern

import kotlin.concurrent.thread

/**
 * 个人认证
 */
class PersonalCertificationFragment : BaseFragment<PersonalPresenterImpl>(),
        View.OnClickListener, BaseContract.PersonalAcView {
    /**
     * Written by the loader threads in loadSavedPhoto1/loadSavedPhoto2 and read by the handler
     * only after the matching message arrives.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null
    private var llUploadPicture1: RelativeLayout? = null  //身份证正面上传图片
    private var llUploadPicture2: RelativeLayout? = null //身份证反面上传图片
    private var rlApply: RelativeLayout? = null //提交申请
    private var ivFront: ImageView? = null
    private var tvFront: TextView? = null
    private var ivFrontPlus: ImageView? = null
    private var tvBack: TextView? = null
    private var ivBack: ImageView? = null
    private var ivBackPlus: ImageView? = null
    private var permiss: PermissionManager? = null
    private var etPersoname: EditText? = null
    /**
     * Cache files that saveImage1/saveImage2 write from downloaded images; their paths go into
     * mList1/mList2 so uploads read them like picked photos, and onDestroy deletes them.
     */
    var currentFile1: File? = null
    var currentFile2: File? = null
    /**
     * Starts true and is flipped by each tap on ivChooseAgree; submission is refused while it is
     * false.
     */
    private var isCheckAgree = true //默认同意协议
    private var ivChooseAgree: ImageView? = null //同意协议
    private var tvService: TextView? = null //用户服务协议

    /**
     * The two camera codes differ per side, but both gallery pickers share 1001; the side is told
     * apart by which callback object is passed, since the callbacks ignore the code.
     */
    private val REQUEST_CODE_CAMERA1 = 1000
    private val REQUEST_CODE_CAMERA2 = 1002
    private val REQUEST_CODE_GALLERY = 1001
    private var etIDCardNum: EditText? = null//身份证号
    //身份证验证正则
    private val IDRegular = "(^\\d{17}[0-9Xx]$)|(^\\d{15}$)"

    /**
     * 已选的身份证照片
     */
    private var mList1 = ArrayList<PhotoInfo>()
    /**
     * Each list holds at most one PhotoInfo, because every success callback clears it before
     * adding; submission reads index 0.
     */
    private var mList2 = ArrayList<PhotoInfo>()

    /**
     * 身份证正面
     */
    private var mOnHanlderResultCallback1: GalleryFinal.OnHanlderResultCallback = object : GalleryFinal.OnHanlderResultCallback {
        // Keeps only the last photo of resultList, e.g. a single-photo result gives position 0;
        // any earlier front photo is dropped first.
        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>?) {
            if (resultList != null) {
                val position = resultList.size - 1
                if (mList1.size != 0) {
                    mList1.clear()
                }
                // Hides the placeholder text and plus icon so only the chosen image shows in the
                // front slot.
                tvFront!!.visibility = View.GONE
                ivFrontPlus!!.visibility = View.GONE

                mList1.add(resultList[position])
                showImg(ivFront!!, mList1)
                // Centres the loaded image inside the front upload area.
                llUploadPicture1!!.gravity = Gravity.CENTER
            }
        }

        // A failed pick is ignored, so the previous front photo, if any, stays selected.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String) {
        }
    }

    /**
     * 身份证反面
     */
    private var mOnHanlderResultCallback2: GalleryFinal.OnHanlderResultCallback = object : GalleryFinal.OnHanlderResultCallback {
        // Mirrors the front callback for mList2 and ivBack, without changing the back area's
        // gravity.
        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>?) {
            if (resultList != null) {
                val position = resultList.size - 1
                if (mList2.size != 0) {
                    mList2.clear()
                }

                mList2.add(resultList[position])
                showImg(ivBack!!, mList2)
                tvBack!!.visibility = View.GONE
                ivBackPlus!!.visibility = View.GONE
            }
        }

        override fun onHanlderFailure(requestCode: Int, errorMsg: String) {
        }
    }


    /**
     * 底部导航栏 1
     */
    var listenter: BottomPhotoDialog.OnItemChooseListener = object : BottomPhotoDialog.OnItemChooseListener {
        // Used only for the front slot; the back slot builds its own listener inline in onClick.
        override fun takePhoto() {
            getCamera1()
        }

        // The 1 passed to openGalleryMuti caps the selection at one photo.
        override fun choosePhoto() {

            //选择照片，传入最大可选数量
            GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY,1,mOnHanlderResultCallback1)
        }
    }

    /**
     * 实名认证回掉接口
     *
     */
    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        // Only request code 1 is handled; a reply with exactly two entries has its first "furl"
        // loaded into the front slot and its second into the back, and any other count is ignored.
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {

            when (requestCode) {
                1 -> {
                    val obj = baseResponse.data as List<JsonObject>
                    if (obj.size == 2) {
                        loadSavedPhoto1(obj[0]["furl"].asString)
                        loadSavedPhoto2(obj[1]["furl"].asString)
                    }
                }
            }
        }
    }
    /**
     * This Handler is created with the fragment on the main thread, so handleMessage runs there.
     * The loader threads in loadSavedPhoto1 and loadSavedPhoto2 post here instead of touching views
     * themselves. The message code is 1 for the front and 2 for the back.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            //在这里可以进行UI操作

            if (activity == null) return
            // what == 1 fills the front slot from bitmap1, what == 2 fills the back slot from
            // bitmap2.
            when (msg?.what) {
                1 -> {
                    // If the user already picked a photo for this side, the downloaded image is
                    // ignored and the picked photo stays both shown and uploaded.
                    if (mList1.size != 0) return
                    ivFront?.setImageBitmap(bitmap1)
                    tvFront?.visibility = View.GONE
                    ivFrontPlus?.visibility = View.GONE
                    // Writing the bitmap to a cache file gives mList1 a local photoPath, which is
                    // what submission uploads; photoId 1 or 2 only marks the side.
                    saveImage1(bitmap1!!)
                    val phoInfo = PhotoInfo()
                    phoInfo.photoId = 1
                    phoInfo.photoPath = currentFile1?.absolutePath
                    mList1.add(phoInfo)

                }
                2 -> {
                    if (mList2.size != 0) return
                    ivBack?.setImageBitmap(bitmap2)
                    tvBack?.visibility = View.GONE
                    ivBackPlus?.visibility = View.GONE
                    saveImage2(bitmap2!!)
                    val phoInfo = PhotoInfo()
                    phoInfo.photoId = 2
                    phoInfo.photoPath = currentFile2?.absolutePath
                    mList2.add(phoInfo)

                }
            }
        }
    }

    /**
     * Layout inflated by BaseFragment for this screen.
     */
    override fun getLayout(): Int {
        return R.layout.fragment_person_certification
    }

    /**
     * Binds the views, wires click handling, configures GalleryFinal, and pre-fills the form when
     * the arguments carry earlier data.
     */
    override fun initEventAndData() {
        val bundle: Bundle? = arguments
        ivChooseAgree = rootView?.findViewById(R.id.ivChooseAgree)
        etPersoname = rootView?.findViewById(R.id.etPersonalName)
        etIDCardNum = rootView?.findViewById(R.id.etIDCardNum)
        llUploadPicture1 = rootView?.findViewById(R.id.llUploadPicture1)
        llUploadPicture2 = rootView?.findViewById(R.id.llUploadPicture2)
        rlApply = rootView?.findViewById(R.id.rl_apply)
        ivFront = rootView?.findViewById(R.id.ivFront)
        ivBack = rootView?.findViewById(R.id.ivBack)
        tvFront = rootView?.findViewById(R.id.tvFront)
        ivFrontPlus = rootView?.findViewById(R.id.ivFrontPlus)
        tvBack = rootView?.findViewById(R.id.tvBack)
        ivBackPlus = rootView?.findViewById(R.id.ivBackPlus)
        tvService = rootView?.findViewById(R.id.tvService)
        // Caps both preview images at 155dp, converted to pixels for the current screen density.
        ivFront?.maxHeight = DensityUtil.dip2px(activity, 155f)
        ivBack?.maxHeight = DensityUtil.dip2px(activity, 155f)
        this.setAgreeCheck(isCheckAgree)

        ivChooseAgree?.setOnClickListener(this)
        llUploadPicture1?.setOnClickListener(this)
        llUploadPicture2?.setOnClickListener(this)
        tvService?.setOnClickListener(this)
        rlApply?.setOnClickListener(this)

        val theme = ThemeConfig.Builder()
                .setTitleBarBgColor(GetResourcesUtil.getColor(activity, R.color.appBg))
                .setCheckSelectedColor(GetResourcesUtil.getColor(activity, R.color.appBg))
                .setCropControlColor(GetResourcesUtil.getColor(activity, R.color.appBg))
                .build()
        //配置功能
        val functionConfig = FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableRotate(true)
                .setEnablePreview(true)
                .build()
        //配置imageloader
        val imageLoader = UILImageLoader()
        // UILImageLoader serves as GalleryFinal's image loader, and the theme reuses the app
        // background colour for the title bar, checks and crop controls.
        val coreConfig = CoreConfig.Builder(activity, imageLoader, theme)
                .setFunctionConfig(functionConfig).build()
        // GalleryFinal.init has to run before openGalleryMuti or openCamera; those are only
        // reached through clicks handled after this point.
        GalleryFinal.init(coreConfig)
        if (bundle != null) {
            // Pre-filling needs all four keys; if any one is missing, the form starts empty.
            if (bundle.containsKey("perName") && bundle.containsKey("IDNumber") && bundle.containsKey("userId") && bundle.containsKey("id")) {
                 initTvIv(bundle)
            }
        }
    }

    override fun createPresenter() {
        mPresenter = PersonalPresenterImpl()
    }

    /**
     * Fills the name and ID number fields and requests the saved pictures when both the user id
     * and the id convert to non-empty strings.
     */
    fun initTvIv(bundle: Bundle){
        etPersoname?.setText(bundle.getString("perName"))
        etIDCardNum?.setText(bundle.getString("IDNumber"))
        val userid = bundle.get("userId").toString()
        val id = bundle.get("id").toString()
        // 10 and 11 are the same picture ids that submission sends, with 10 for the front and 11
        // for the back.
        val array = arrayOf(10, 11)
        //请求图片
        if ("" != userid && "" != id) {
            getAuthPic(array, userid, id)
        }
    }

    /**
     * Only swaps the checkbox icon; the agreement state itself lives in isCheckAgree.
     */
    fun setAgreeCheck(isCheck: Boolean) {
        if (isCheck) {
            ivChooseAgree?.setImageResource(R.mipmap.certification_btn_selected_s)
        } else {
            ivChooseAgree?.setImageResource(R.mipmap.certification_btn_selected_n)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
        //同意协议复选框
            R.id.ivChooseAgree -> {
                // Flips the state first, then redraws the icon from it, so the icon always matches
                // isCheckAgree.
                isCheckAgree = !isCheckAgree
                this.setAgreeCheck(isCheckAgree)
            }

            //用户服务协议
            R.id.tvService -> {
                openActivity(UserAgreementActivity::class.java)
            }

            //身份证正面上传照片
            R.id.llUploadPicture1 -> {
                // Offers camera or gallery for the front side through listenter.
                val dialog = BottomPhotoDialog(activity)
                dialog.setOnItemChooseListener(listenter)
                dialog.show()
            }

            //身份证反面上传照片
            R.id.llUploadPicture2 -> {
                val dialog = BottomPhotoDialog(activity)
                dialog.setOnItemChooseListener(object : BottomPhotoDialog.OnItemChooseListener {
                    override fun takePhoto() {
                        getCamera2()
                    }

                    override fun choosePhoto() {
                        // Same single-photo gallery pick as the front, but routed to the back
                        // callback.
                        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY,1,mOnHanlderResultCallback2)
                    }
                })
                dialog.show()
            }

            //提交申请
            R.id.rl_apply -> {
                // Checks run in order: all fields and both photos present, then agreement, then ID
                // format; the first failure shows a toast and stops.
                val personName = etPersoname?.text.toString()  //个人名字
                val IDcardNum = etIDCardNum?.text.toString()  //个人身份证号
                //条件判断
                if (!StringUtils.isEmpty(personName) && !StringUtils.isEmpty(IDcardNum) && mList1.size != 0 && mList2.size != 0) {
                    //判断是否同意协议
                    if (isCheckAgree == false) {
                        val toast = CustomToast()
                        toast.showToast(activity, "您没有同意协议")
                        return
                    }

                    //判断输入的身份证号格式是否对
                    val pattern = Pattern.compile(IDRegular)
                    val patm= pattern.matcher(IDcardNum)
                    if (!patm.matches()) {
                        val toast = CustomToast()
                        toast.showToast(activity, "身份证号格式不对")
                        return
                    }

                    //上传图片
                    val mList = ArrayList<PhotoInfo>()
                    // Front goes at index 0 and back at index 1, so each photo lines up with rid
                    // 10 or 11 at the same index; reordering one list without the other would
                    // mismatch them.
                    mList.add(mList1[0])
                    mList.add(mList2[0])
                    val rids = ArrayList<Int>()
                    rids.add(10)
                    rids.add(11)
                    mPresenter?.uploadPerForApp(mList, rids, personName, IDcardNum) //上传个人信息
                } else {
                    val toast = CustomToast()
                    toast.showToast(activity, "请将信息填充完整")
                    return
                }
            }
        }
    }

    /**
     * 选择图片回调数据处理
     *
     * @param imageView  需要显示的imageview
     * @param photoInfos 数据集合
     */
    fun showImg(imageView: ImageView, photoInfos: List<PhotoInfo>) {
        // Shows only the first entry's photoPath, which is enough because the lists never hold
        // more than one photo.
        GlideImageUtil.loadWebImageSimple(activity, photoInfos[0].photoPath,
                imageView)
    }

    /**
     * Forwards results to the PermissionManager most recently made by getCamera1/getCamera2; if
     * neither has run, the result is dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        if (permiss != null)
            permiss!!.onPermissionResult(permissions, grantResults)
    }


    /**
     * 获取实名认证图片接口
     */
    fun getAuthPic(rid: Array<Int>, userid: String, id: String) {
        //获取图片，传入id
        val subscriber = ProgressSubscriber<BaseResponse<String>>(mListener, activity, 1, 1)
        // The subscriber is built with code 1, the case mListener.onNext handles to load both
        // saved photos.
        RetrofitAPIManager.getInstance().getAuthPic(subscriber, rid, userid, id)
    }


    /*
       使用Glide加载网络图片
     */
    fun loadSavedPhoto1(url: String) {
        // Glide's get() blocks until the image is ready, so the download runs on a worker thread
        // and only notifies the main thread through handler message 1; failures are printed and
        // the slot stays empty.
        thread {
            try {
                // The image is fetched at a 200x200 target size.
                bitmap1 = Glide.with(activity)
                        .load(url)
                        .asBitmap()
                        .into(200, 200).get()
                if (bitmap1 != null) {
                    val msg = Message()
                    msg.what = 1
                    handler.sendMessage(msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Back-side counterpart of loadSavedPhoto1, filling bitmap2 and sending message 2.
     */
    fun loadSavedPhoto2(url: String) {
        thread {
            try {
                bitmap2 = Glide.with(activity)
                        .load(url)
                        .asBitmap()
                        .into(200, 200).get()
                if (bitmap2 != null) {
                    val msg = Message()
                    msg.what = 2
                    handler.sendMessage(msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into cacheDir/ningjing, named by the current
     * millisecond time, and points currentFile1 at it; I/O errors are only printed, so the file
     * may be missing or incomplete.
     */
    fun saveImage1(bitmap: Bitmap) {
        val file = activity!!.cacheDir.absoluteFile
        val appDir = File(file, "ningjing")
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        val fileName = System.currentTimeMillis().toString() + ".jpg"
        currentFile1 = File(appDir, fileName)
        // The stream is closed in finally, so it is released whether compress and flush succeed or
        // throw.
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(currentFile1)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Same as saveImage1 but stores the reference in currentFile2 for the back side.
     */
    fun saveImage2(bitmap: Bitmap) {
        val file = activity!!.cacheDir.absoluteFile
        val appDir = File(file, "ningjing")
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        val fileName = System.currentTimeMillis().toString() + ".jpg"
        currentFile2 = File(appDir, fileName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(currentFile2)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Deletes whichever cache files exist before the fragment goes away; a null reference is
     * skipped.
     */
    override fun onDestroy() {
        currentFile1?.run { if (this!!.exists()) this.delete() }
        //清除另一张图片的缓存
        currentFile2?.run { if (this!!.exists()) this.delete() }
        super.onDestroy()
    }

    /**
     * Keeps the manager in permiss so onRequestPermissionsResult can forward results to it; when
     * granted, it opens the camera with the front callback, and the rationale Snackbar stays until
     * its action asks again.
     */
    fun getCamera1() {
        permiss = PermissionManager.with(activity).addRequestCode(CAMERA1).permissions(Manifest.permission.CAMERA)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA1, mOnHanlderResultCallback1)
                    }

                    override fun onDenied() {
                        showToast("相机权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<String>) {
                        val mySnackbar = Snackbar.make(rlApply!!,
                                "拍照需要获取相机权限", Snackbar.LENGTH_INDEFINITE)
                        mySnackbar.setAction("获取权限") {
                            permiss?.setIsPositive(true)
                            permiss?.request()
                        }
                        mySnackbar.show()
                    }
                }).request()
    }

    /**
     * Back-side copy of getCamera1, using permission code CAMERA2 and the back callback.
     */
    fun getCamera2() {
        permiss = PermissionManager.with(activity).addRequestCode(CAMERA2).permissions(Manifest.permission.CAMERA)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA2, mOnHanlderResultCallback2)
                    }

                    override fun onDenied() {
                        showToast("相机权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<String>) {
                        val mySnackbar = Snackbar.make(rlApply!!,
                                "拍照需要获取相机权限", Snackbar.LENGTH_INDEFINITE)
                        mySnackbar.setAction("获取权限") {
                            permiss?.setIsPositive(true)
                            permiss?.request()
                        }
                        mySnackbar.show()
                    }
                }).request()
    }

    /**
     * Permission request codes for the two camera flows, kept separate from the GalleryFinal
     * REQUEST_CODE_* values.
     */
    companion object {
        var CAMERA1 = 1
            private set
        var CAMERA2 = 2
            private set
    }

}
