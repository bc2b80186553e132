/*
 * Collects an enterprise certification (company name, representative, registration number and
 * either one combined certificate picture or two separate pictures) and submits it through the
 * presenter's uploadCompForApp. initEventAndData binds the views and sets up GalleryFinal. When
 * the arguments carry all six keys, it prefills the fields and asks the server for stored pictures
 * through getAuthPic. Pictures reach mList1 and mList2 either from the gallery or camera
 * callbacks, or from the server: mListener starts blocking Glide downloads on background threads,
 * and handler then shows each bitmap, saves it as a local JPEG and adds it to its list. The flags
 * isCheckThreeFive and isCheckTwo pick the mode, which decides what is shown and which codes are
 * sent; onDestroy deletes the saved JPEGs.
 */
package com.example.djkg.me.authentication

import android.Manifest
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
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

import kotlin.concurrent.thread

/**
 * Every clickable view registers this fragment as its listener, so all taps go through onClick and
 * are dispatched by view id.
 */
class EnterpriseCertificationFragment : BaseFragment<EnterprisePresenterImpl>(), BaseContract.EnterpriseAcView, View.OnClickListener {

    private var etEnterpriseName: EditText? = null
    private var etLegalRepresent: EditText? = null
    private var ivUploadPicThreeFive: ImageView? = null
    private var ivUploadPicTwo: ImageView? = null
    private var etRegistrationNumber: EditText? = null
    private var ivChooseThreeFive: ImageView? = null
    private var ivChooseTwo: ImageView? = null
    private var ivChooseAgree: ImageView? = null;
    /**
     * isCheckThreeFive and isCheckTwo start opposite, and every toggle flips both together, so
     * they stay opposite; true/false means the single-picture mode.
     */
    private var isCheckThreeFive = true
    private var isCheckTwo = false
    /**
     * Starts true, so the agreement is checked by default and the apply button works without
     * touching it.
     */
    private var isCheckAgree = true
    private var tvThreeFive: TextView? = null
    private var tvTwo: TextView? = null
    private var tvService: TextView? = null
    private var tvUploadPcThreeFive: TextView? = null
    private var llUploadPictureThreeFive: RelativeLayout? = null
    private var tvUploadPictureThreeFivePlus: ImageView? = null
    private var llUploadPictureTwo: RelativeLayout? = null
    private var tvUploadPicTwo: TextView? = null
    private var tvUploadPicTwoPlus: ImageView? = null
    private var llImmediateApply: RelativeLayout? = null
    /**
     * Holds at most one photo for the first slot: the gallery callback clears it before adding,
     * and handler adds only when it is empty. It is required in both modes.
     */
    private var mList1: ArrayList<PhotoInfo> = java.util.ArrayList()
    /**
     * The second slot's photo, read only in two-picture mode and kept the same way as mList1.
     */
    private var mList2: ArrayList<PhotoInfo> = java.util.ArrayList()
    /**
     * Request codes handed to GalleryFinal. Both gallery opens share REQUEST_CODE_GALLERY; which
     * slot receives the result depends on the callback passed, not on the code.
     */
    private val REQUEST_CODE_CAMERA1 = 1000
    private val REQUEST_CODE_CAMERA2 = 10002
    private val REQUEST_CODE_GALLERY = 1001
    /**
     * Written by the download threads in loadSavedPhoto1/2 and read by handler after the matching
     * message arrives.
     */
    var bitmap1: Bitmap? = null
    var bitmap2: Bitmap? = null

    /**
     * Request codes given to PermissionManager for the two camera permission requests.
     */
    companion object {
        val CAMERA1 = 1
        val CAMERA2 = 2
    }

    override fun getLayout(): Int {
        return R.layout.fragment_enterprise_certification
    }

    override fun initEventAndData() {
        var bundle = arguments

        ivChooseThreeFive = rootView?.findViewById<ImageView>(R.id.ivChooseThreeFive)
        ivChooseTwo = rootView?.findViewById<ImageView>(R.id.ivChooseTwo)
        ivChooseAgree = rootView?.findViewById<ImageView>(R.id.ivChooseAgree)
        tvThreeFive = rootView?.findViewById<TextView>(R.id.tvThreeFive)
        tvTwo = rootView?.findViewById<TextView>(R.id.tvTwo)
        llUploadPictureThreeFive = rootView?.findViewById(R.id.llUploadPictureThreeFive) as RelativeLayout?
        llUploadPictureTwo = rootView?.findViewById(R.id.llUploadPictureTwo) as RelativeLayout?
        tvUploadPcThreeFive = rootView?.findViewById(R.id.tvUploadPictureThreeFive) as TextView?
        tvUploadPictureThreeFivePlus = rootView?.findViewById(R.id.tvUploadPictureThreeFivePlus) as ImageView?
        ivUploadPicThreeFive = rootView?.findViewById(R.id.ivUploadPicThreeFive) as ImageView?
        ivUploadPicTwo = rootView?.findViewById(R.id.ivUploadPicTwo) as ImageView?
        llImmediateApply = rootView?.findViewById(R.id.llImmediateApply) as RelativeLayout?
        etEnterpriseName = rootView?.findViewById<EditText>(R.id.etEnterpriseName)
        etLegalRepresent = rootView?.findViewById<EditText>(R.id.etLegalRepresent)
        etRegistrationNumber = rootView?.findViewById<EditText>(R.id.etRegistrationNumber)
        tvUploadPicTwo = rootView?.findViewById(R.id.tvUploadPicTwo) as TextView?
        tvUploadPicTwoPlus = rootView?.findViewById(R.id.tvUploadPicTwoPlus) as ImageView?
        tvService = rootView?.findViewById<TextView>(R.id.tvService)

        // Caps both preview images at 155dp, converted to pixels for this screen, whatever the
        // picture size.
        ivUploadPicTwo?.maxHeight = DensityUtil.dip2px(activity, 155f)
        ivUploadPicThreeFive?.maxHeight = DensityUtil.dip2px(activity, 155f)

        // Brings icons, text colours and the second slot's visibility in line with the initial
        // flags before any click can change them.
        setThreeFiveCheck(isCheckThreeFive)
        setTwoCheck(isCheckTwo)
        setUploadPcThreeFive(isCheckThreeFive)
        setAgreeCheck(isCheckAgree)

        ivChooseAgree?.setOnClickListener(this)
        ivChooseThreeFive?.setOnClickListener(this)
        ivChooseTwo?.setOnClickListener(this)
        llUploadPictureThreeFive?.setOnClickListener(this)
        llUploadPictureTwo?.setOnClickListener(this)
        llImmediateApply?.setOnClickListener(this)
        tvService?.setOnClickListener(this)
        //主题
        val theme = ThemeConfig.Builder()
                .setTitleBarBgColor(resources.getColor(R.color.appBg))
                .setCheckSelectedColor(resources.getColor(R.color.appBg))
                .setCropControlColor(resources.getColor(R.color.appBg))
                .build()
        //配置功能
        val functionConfig = FunctionConfig.Builder().setEnableCamera(true)
                .setEnableEdit(true)
                .setEnableRotate(true)
                .setEnablePreview(true)
                .build()
        //配置imageloader
        var imageLoader = UILImageLoader()

        // GalleryFinal must be initialised here before onClick calls openGalleryMuti or
        // openCamera; it gets the theme, the function options and the image loader.
        val coreConfig = CoreConfig.Builder(activity, imageLoader, theme)
                .setFunctionConfig(functionConfig)
                .build()
        GalleryFinal.init(coreConfig)
        // Prefill happens only when all six keys are present; if any is missing, the form stays
        // empty and nothing is requested from the server.
        if (bundle == null || !bundle.containsKey("companyName") || !bundle.containsKey("representative")
                || !bundle.containsKey("registrationNumber") || !bundle.containsKey("type") || !bundle.containsKey("userId")
                || !bundle.containsKey("id")) {
        } else {
            initTvIv(bundle)
        }

    }

    override fun createPresenter() {
        mPresenter = EnterprisePresenterImpl()
    }

    //初始化图片和文字
    private fun initTvIv(bundle: Bundle) {
        // Reads the values that identify a previous submission; userId and id are used only to
        // fetch its pictures.
        val companyName = bundle.getString("companyName")
        val representative = bundle.getString("representative")
        val registrationNumber = bundle.getString("registrationNumber")
        val type = bundle.getInt("type")
        val userId = bundle.getString("userId")
        val id = bundle.getString("id")
        // A type of 1 selects the single-picture mode with code 12; any other value selects the
        // two-picture mode with codes 13 and 14. Those codes are what getAuthPic asks for, so the
        // returned pictures fill the slots that mode shows.
        if (type ==1) {
            val list = arrayOf(12)
            isCheckThreeFive = true
            isCheckTwo = false
            setThreeFiveCheck(isCheckThreeFive)
            setTwoCheck(isCheckTwo)
            setUploadPcThreeFive(isCheckThreeFive)
            getAuthPic(list, userId, id)
        } else {
            val list = arrayOf(13, 14)
            isCheckThreeFive = false
            isCheckTwo = true
            setThreeFiveCheck(isCheckThreeFive)
            setTwoCheck(isCheckTwo)
            setUploadPcThreeFive(isCheckThreeFive)
            getAuthPic(list, userId, id)
        }
        // The text fields are filled from the bundle no matter which branch ran.
        etEnterpriseName?.setText(companyName)
        etLegalRepresent?.setText(representative)
        etRegistrationNumber?.setText(registrationNumber)


    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llImmediateApply -> {
                val companyName = etEnterpriseName?.text.toString()
                val representative = etLegalRepresent?.text.toString()
                val registrationNumber = etRegistrationNumber?.text.toString()
                // Checks run in a fixed order: every field non-empty and a first picture present,
                // then the agreement, then the number length, then the mode. Only the first
                // failure shows a toast.
                if (StringUtils.isEmpty(companyName) || StringUtils.isEmpty(representative)
                        || StringUtils.isEmpty(registrationNumber) || mList1.size==0) {
                    CustomToast().showToast(activity, "请将信息填充完整")
                } else {
                    if (!isCheckAgree) {
                        CustomToast().showToast(activity, "您没有同意协议")
                    } else {
                        // Accepts 12 to 18 characters inclusive: a 15-character number passes,
                        // while 11 or 19 characters get the format toast. Characters are not
                        // checked.
                        if (registrationNumber.length < 12 || registrationNumber.length > 18) {
                            CustomToast().showToast(activity, "请输入正确的注册号格式")
                        } else {
                            // Single-picture mode sends mList1 with code 12 and type "1".
                            // Two-picture mode sends one photo from each list with codes 13 and 14
                            // and type "2".
                            if (isCheckThreeFive) {
                                val codeLists = listOf(12)
                                mPresenter?.uploadCompForApp(mList1, codeLists, companyName, representative, "1",
                                        registrationNumber)
                            } else {
                                if (mList2.size==0) {
                                    CustomToast().showToast(activity, "请将信息填充完整")
                                } else {
                                    // Photos and codes are matched by position, so photo2 must
                                    // keep mList1's entry first to go with 13, and mList2's second
                                    // to go with 14.
                                    val photo2: MutableList<PhotoInfo> = ArrayList()
                                    photo2.add(mList1[0])
                                    photo2.add(mList2[0])
                                    val codeList = listOf(13, 14)
                                    mPresenter?.uploadCompForApp(photo2, codeList, companyName, representative, "2",
                                            registrationNumber)
                                }
                            }
                        }
                    }
                }

            }
            // Both radio icons flip both flags, so tapping either one swaps the mode, even when it
            // is the one already selected.
            R.id.ivChooseThreeFive -> {
                isCheckThreeFive = !isCheckThreeFive
                isCheckTwo = !isCheckTwo
                setThreeFiveCheck(isCheckThreeFive)
                setTwoCheck(isCheckTwo)
                setUploadPcThreeFive(isCheckThreeFive)
            }

            R.id.ivChooseTwo -> {
                isCheckThreeFive = !isCheckThreeFive
                isCheckTwo = !isCheckTwo
                setThreeFiveCheck(isCheckThreeFive)
                setTwoCheck(isCheckTwo)
                setUploadPcThreeFive(isCheckThreeFive)
            }

            // Offers gallery (one picture at most) or camera; either way the result goes to
            // mOnHanlderResultCallback1 and so into mList1.
            R.id.llUploadPictureThreeFive -> {
                val mBottomPhotoDialog = BottomPhotoDialog(activity)
                mBottomPhotoDialog.setOnItemChooseListener(object : BottomPhotoDialog.OnItemChooseListener {
                    override fun choosePhoto() {
                        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, 1, mOnHanlderResultCallback1)
                    }

                    override fun takePhoto() {
                        getCamera1()
                    }
                })
                mBottomPhotoDialog.show()
            }
            // Same as the first slot, but results go through mOnHanlderResultCallback2 into
            // mList2.
            R.id.llUploadPictureTwo -> {
                val mBottomPhotoDialog = BottomPhotoDialog(activity)
                mBottomPhotoDialog.setOnItemChooseListener(object : BottomPhotoDialog.OnItemChooseListener {
                    override fun choosePhoto() {
                        GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, 1, mOnHanlderResultCallback2)
                    }

                    override fun takePhoto() {
                        getCamera2()

                    }
                })
                mBottomPhotoDialog.show()
            }

            R.id.ivChooseAgree -> {
                isCheckAgree = !isCheckAgree
                setAgreeCheck(isCheckAgree)
            }
            R.id.tvService -> {
                openActivity(UserAgreementActivity::class.java)
            }
        }
    }

    /**
     * Selected shows the filled icon with dark text; unselected shows the empty icon with gray
     * text.
     */
    fun setThreeFiveCheck(isCheck: Boolean) {
        if (isCheck) {
            ivChooseThreeFive?.setImageResource(R.mipmap.certification_btn_selected_s)
            tvThreeFive?.setTextColor(activity.resources.getColor(R.color.text_dark))
        } else {
            ivChooseThreeFive?.setImageResource(R.mipmap.certification_btn_selected_n)
            tvThreeFive?.setTextColor(activity.resources.getColor(R.color.text_gray))
        }
    }

    fun setTwoCheck(isCheck: Boolean) {
        if (isCheck) {
            ivChooseTwo?.setImageResource(R.mipmap.certification_btn_selected_s)
            tvTwo?.setTextColor(activity.resources.getColor(R.color.text_dark))
        } else {
            ivChooseTwo?.setImageResource(R.mipmap.certification_btn_selected_n)
            tvTwo?.setTextColor(activity.resources.getColor(R.color.text_gray))
        }
    }

    /**
     * Only the icon changes; isCheckAgree itself is read in onClick.
     */
    fun setAgreeCheck(isCheck: Boolean) {
        if (isCheck) {
            ivChooseAgree?.setImageResource(R.mipmap.certification_btn_selected_s)
        } else {
            ivChooseAgree?.setImageResource(R.mipmap.certification_btn_selected_n)
        }
    }

    /**
     * Changes the first slot's caption and shows the second slot only in two-picture mode. mList2
     * is not cleared when it hides; single-picture mode just doesn't send it.
     */
    fun setUploadPcThreeFive(isThree: Boolean) {
        if (isThree) {
            tvUploadPcThreeFive?.text = "点击上传三证合一/五证合一"
            llUploadPictureTwo?.visibility = View.GONE
        } else {
            tvUploadPcThreeFive?.text = "点击上传营业执照"
            llUploadPictureTwo?.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps only the last picture of the result. For example, with three results index is 3 and
     * resultList[2] is kept. It replaces whatever the slot held, including a downloaded picture,
     * then hides the placeholder text and plus icon and centres the preview.
     */
    private var mOnHanlderResultCallback1 = object : GalleryFinal.OnHanlderResultCallback {
        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>?) {
            if (resultList != null) {
                val index = resultList.size
                if (mList1.size != 0) {
                    mList1.clear()
                }
                mList1.add(resultList[index - 1])
                showImg(ivUploadPicThreeFive!!, mList1)
                tvUploadPcThreeFive!!.visibility = View.GONE
                tvUploadPictureThreeFivePlus!!.visibility = View.GONE
                llUploadPictureThreeFive!!.gravity = Gravity.CENTER
            }
        }

        // A failure is ignored, so the slot keeps its previous picture or stays empty.
        override fun onHanlderFailure(requestCode: Int, errorMsg: String) {

        }
    }

    //选中照片
    private var mOnHanlderResultCallback2 = object : GalleryFinal.OnHanlderResultCallback {
        // Same handling as mOnHanlderResultCallback1, but for the second slot's list and views.
        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>?) {
            if (resultList != null) {
                val index = resultList.size
                if (mList2.size != 0) {
                    mList2.clear()
                }
                mList2.add(resultList[index - 1])
                showImg(ivUploadPicTwo!!, mList2)
                tvUploadPicTwo!!.visibility = View.GONE
                tvUploadPicTwoPlus!!.visibility = View.GONE
                llUploadPictureTwo!!.gravity = Gravity.CENTER
            }
        }

        override fun onHanlderFailure(requestCode: Int, errorMsg: String) {
        }
    }

    //显示图片
    fun showImg(imageView: ImageView, list: List<PhotoInfo>) {

        // Shows only the first entry, so callers must pass a non-empty list; both callbacks do,
        // since they add right before calling.
        GlideImageUtil.loadWebImageSimple(activity, list[0].photoPath, imageView)
    }

    /**
     * Holds the most recent camera permission request so onRequestPermissionsResult can forward
     * results to it; each getCamera call replaces it.
     */
    private var permiss: PermissionManager? = null

    //获取权限
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Forwards the system's permission answer to PermissionManager, which then calls the
        // granted, denied or rationale method of the current request.
        permiss?.onPermissionResult(permissions, grantResults)
    }

    /**
     * Handles getAuthPic responses. The data is read as a list of JSON objects with a "furl"
     * field. With one item, only the first slot is filled; otherwise the first two items fill
     * slots one and two in order.
     */
    var mListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (requestCode == 1) {
                val list = baseResponse.data as List<JsonObject>
                if (list.size == 1) {
                    loadSavedPhoto1(list[0].get("furl").asString)
                } else {
                    loadSavedPhoto1(list[0].get("furl").asString)
                    loadSavedPhoto2(list[1].get("furl").asString)
                }


            }

        }
    }


    //回显企业和个人的图片请求
    fun getAuthPic(list: Array<Int>, userId: String, relativeId: String) {
        // The codes chosen in initTvIv go with the ids from the arguments; the response is
        // delivered to mListener.
        RetrofitAPIManager.getInstance().getAuthPic(ProgressSubscriber(mListener, activity, 1, 1),
                list, userId, relativeId)
    }

    fun loadSavedPhoto1(url:String) {
        // Runs on a new thread because get() blocks until the download finishes. The picture is
        // decoded into a 200x200 target, and only a message with what = 1 is posted, so views are
        // touched in handleMessage. Any failure is printed and the slot stays empty.
        thread {
            try {
                bitmap1 = Glide.with(activity).load(url)
                        .asBitmap() //强制Glide返回一个Bitmap对象
                        .into(200, 200) //按(宽，高)加载并返回一个`FutureTarget<Bitmap>`，get()阻塞当前线程直到获取图像。
                        .get()
                if (bitmap1 != null) {
                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)

                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }
        }
    }



    /**
     * Same as loadSavedPhoto1 but fills bitmap2 and posts what = 2.
     */
    fun loadSavedPhoto2(url:String) {
        thread {
            try {
                bitmap2 = Glide.with(activity).load(url)
                        .asBitmap() //强制Glide返回一个Bitmap对象
                        .into(200, 200) //按(宽，高)加载并返回一个`FutureTarget<Bitmap>`，get()阻塞当前线程直到获取图像。
                        .get()
                if (bitmap2 != null) {
                    val message = Message()
                    message.what = 2
                    handler.sendMessage(message)

                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()

            }
        }
    }
   //handler处理ui，显示回显的两张图片
    var handler: Handler = object : Handler() {
        // what = 1 fills the first slot and what = 2 the second. Any other value does nothing.
        override fun handleMessage(msg: Message?) {
            if (msg?.what == 1) {
                // A photo the user picked before the download finished is kept, not overwritten.
                if (mList1.size != 0) {
                    return
                }
                // Shows the downloaded bitmap and hides the placeholder, as a picked photo would.
                ivUploadPicThreeFive?.setImageBitmap(bitmap1)
                tvUploadPcThreeFive?.visibility = View.GONE
                tvUploadPictureThreeFivePlus?.visibility = View.GONE
                llUploadPictureThreeFive?.gravity = Gravity.CENTER
                // saveImage1 sets currentFile1 even when writing fails, so the existence check
                // below decides whether a PhotoInfo pointing at the local JPEG enters mList1 and
                // can be uploaded.
                saveImage1(bitmap1!!)
                // A picture that could not be saved is not sent.
                if (currentFile1?.exists() == true) {
                    val photo = PhotoInfo()
                    photo.setPhotoId(1)
                    photo.setPhotoPath(currentFile1?.absolutePath)

                    mList1.add(photo)

                }
            } else if (msg?.what == 2) {
                // Same guard as the first slot: a photo the user already picked wins over the
                // downloaded one.
                if (mList2.size != 0) {
                    return
                }
                ivUploadPicTwo?.setImageBitmap(bitmap2)
                tvUploadPicTwo?.visibility = View.GONE
                tvUploadPicTwoPlus?.visibility = View.GONE
                llUploadPictureTwo?.gravity = Gravity.CENTER
                saveImage2(bitmap2!!)

                if (currentFile2?.exists() == true) {
                    val photo = PhotoInfo()
                    photo.setPhotoId(2)
                    photo.setPhotoPath(currentFile2?.absolutePath)
                    mList2.add(photo)
                }
            }

        }
    }

    //将得到的第一张Bitmap保存本地，用于后面的上传
    fun saveImage1(bitmap: Bitmap) {
        // Writes to a subfolder of the public Pictures directory, creating it when absent. The
        // name is the current milliseconds plus ".jpg", and the JPEG is written at quality 100.
        // Errors are only printed, and the stream is closed in finally either way.
        val file = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).absoluteFile, "ningj")
        if (!file.exists()) {     //判断文件夹是否存在
            file.mkdirs()         //没有则创建文件夹
        }
        val imageName = System.currentTimeMillis().toString() + ".jpg"
        currentFile1 = File(file,imageName)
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

    //将得到的第二张Bitmap保存本地，用于后面的上传
    fun saveImage2(bitmap: Bitmap) {
        // Same as saveImage1 but in a different subfolder, so files from both slots named in the
        // same millisecond don't collide.
        val file = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).absoluteFile, "ning")
        if (!file.exists()) {     //判断文件夹是否存在
            file.mkdirs()         //没有则创建文件夹
        }
        val imageName = System.currentTimeMillis().toString() + ".jpg"
         currentFile2 = File(file,imageName)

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

    //定义2个File，用于回显的图片存储本地
    var currentFile1: File? = null
    /**
     * Each holds the last file saveImage1 or saveImage2 created for its slot; onDestroy deletes
     * them.
     */
    var currentFile2: File? = null


    /**
     * Deletes the saved JPEGs before the base class tears down; a null or already-missing file is
     * skipped.
     */
    override fun onDestroy() {
        //将保存本地的图片删除
        if (currentFile1 != null) {
            if (currentFile1!!.exists()) {
                currentFile1?.delete()
            }
        }
        if (currentFile2 != null) {
            if (currentFile2!!.exists()) {
                currentFile2?.delete()
            }
        }
        super.onDestroy()
    }

    //相机1权限管理
    fun getCamera1() {
        // Asks for the camera permission with code CAMERA1. If granted, the camera opens and the
        // photo goes through mOnHanlderResultCallback1 into mList1; if denied, a toast is shown.
        // For a rationale, an indefinite Snackbar on the apply button lets the user retry with
        // setIsPositive(true).
        permiss = PermissionManager.with(activity)
                .addRequestCode(CAMERA1)
                .permissions(Manifest.permission.CAMERA)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {

                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA1, mOnHanlderResultCallback1)
                    }

                    override fun onDenied() {

                        showToast("相机权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<String>) {

                        //去打开权限
                        Snackbar.make(llImmediateApply!!, "拍照需要获取相机权限", Snackbar.LENGTH_INDEFINITE)
                                .setAction("获取权限", View.OnClickListener {
                                    permiss?.setIsPositive(true)
                                    permiss?.request()
                                }).show()
                    }

                })
                .request()
    }
    //相机2权限管理
    fun getCamera2() {
        // Same flow as getCamera1, using code CAMERA2 and sending the photo through
        // mOnHanlderResultCallback2 into mList2.
        permiss = PermissionManager.with(activity)
                .addRequestCode(CAMERA2)
                .permissions(Manifest.permission.CAMERA)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {

                        GalleryFinal.openCamera(REQUEST_CODE_CAMERA2, mOnHanlderResultCallback2)

                    }

                    override fun onDenied() {

                        showToast("相机权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<String>) {

                        //去打开权限
                        Snackbar.make(llImmediateApply!!, "拍照需要获取相机权限", Snackbar.LENGTH_INDEFINITE)
                                .setAction("获取权限", View.OnClickListener {
                                    permiss?.setIsPositive(true)
                                    permiss?.request()
                                }).show()
                    }

                })
                .request()
    }
}
