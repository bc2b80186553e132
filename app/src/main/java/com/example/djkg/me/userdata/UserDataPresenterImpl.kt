/*
 * Uploads chosen photos as the profile picture, then writes the new picture into the saved
 * profile; it also fetches auth details. Photos are downscaled and re-encoded as JPEG before a
 * multipart upload. The upload's file id and url are kept in fields while the current profile is
 * loaded, stamped with them and saved back. One shared listener routes every response by request
 * code: 1 upload, 2 auth, 3 save, 4 load. attachView must come first, with a view that is also an
 * Activity.
 */
package com.example.djkg.me.userdata

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log

import cn.finalteam.galleryfinal.model.PhotoInfo

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.bean.UserInfoBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

import com.google.gson.JsonObject

import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserDataPresenterImpl : BaseContract.UserDataAcPresenter {
    private var mView: BaseContract.UserDataAcView? = null
    /**
     * Set from the upload response (code 1) and read when the loaded profile arrives (code 4).
     * Empty until an upload succeeds.
     */
    var fileid = ""
    var fileurl = ""
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.UserDataAcView
    }

    override fun detachView() {
        mView = null
    }

    override fun uploadPic(resultList: List<PhotoInfo>?) {
         // Throws if resultList is null. The last subscriber argument is the request code that
         // onNext matches on.
         RetrofitAPIManager.getInstance().uploadPicHead(
            ProgressSubscriber(httpBackListener, mView as Activity, 1, 1),
            filesToMultipartBodyParts(resultList!!)
        )
    }

    override fun checkAuth() {
        RetrofitAPIManager.getInstance().getUserAuthDetail(
            ProgressSubscriber(httpBackListener, mView as Activity, 1, 2)
        )
    }

    fun saveUserInfo(userInfo: UserInfoBean) {
        RetrofitAPIManager.getInstance().saveProfile(
            ProgressSubscriber(httpBackListener, mView as Activity, 1, 3),userInfo
        )
    }

    fun loadUserInfo() {
        RetrofitAPIManager.getInstance().loadProfile(
            ProgressSubscriber(httpBackListener, mView as Activity, 1, 4)
        )
    }

    var httpBackListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            // Once the view is detached no branch runs, so the upload, load and save chain stops
            // there.
            if (mView == null) return
            when (requestCode) {
                1 -> {
                    val jsonObject = baseResponse.data as JsonObject
                    mView?.setPic(jsonObject)
                    fileid = jsonObject["fileid"].asString
                    fileurl = jsonObject["fileurl"].asString

                    // Starts the chain: code 4 copies fileid and fileurl into the fetched profile
                    // and saves it as code 3.
                    loadUserInfo()
                }
                2 -> {
                    mView?.setAuth(baseResponse.data as User)
                }
                3->{
                    mView?.saveImageSuccess()
                }
                4 -> {
                    val user = baseResponse.data as UserInfoBean
                    user.ffileId = fileid
                    user.furl = fileurl
                    saveUserInfo(user)
                }
                else -> {
                }
            }
        }
    }

    fun filesToMultipartBodyParts(lists: List<PhotoInfo>): List<MultipartBody.Part> {
        val files =arrayListOf<File>()
        lists.forEach {
            Log.i("photoInfo","photoInfo"+it.photoId)
            // The compressed copy goes under external storage at cps/file, named by photo id, so
            // picking the same photo twice overwrites one file.
            val photoPath2: String =
                Environment.getExternalStorageDirectory().toString() + "/cps/file/" + it.photoId + ".jpg"
            val photoPath = it.photoPath
            val compressImage = compressImage(photoPath, photoPath2, 80)
             val file= File(compressImage)
            // compressImage returns the target path even when it failed and deleted the file, so a
            // missing file means falling back to the original photo.
            if(file.exists()){
                files.add(file)
            }else{
                val file1 = File(it.photoPath)
                files.add(file1)
            }
        }
        val parts = ArrayList<MultipartBody.Part>(files.size)
        for (file in files) {
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // Every part shares the form field name files and carries the file's own name.
            val part = MultipartBody.Part.createFormData("files", file.name, requestBody)
            parts.add(part)
        }
        return parts
    }

    fun compressImage(filePath: String, targetPath: String, quality: Int): String {
        val outputFile = File(targetPath)
        try {
            val bm = getSmallBitmap(filePath)
            if (!outputFile.exists()) {
                outputFile.parentFile.mkdirs()
            } else {
                outputFile.delete()
            }
            val ok = FileOutputStream(outputFile).use { out ->
                bm.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
            // Deleting on failure, or on any exception below, is what tells the caller to use the
            // original photo.
            if (!ok) {
                outputFile.delete()
            }
        } catch (e: Exception) {
            outputFile.delete()
        }

        return outputFile.path
    }

    fun getSmallBitmap(filePath: String): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true // 只读边,不读内容,这样就不占内存
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight, which
        // calculateInSampleSize reads.
        BitmapFactory.decodeFile(filePath, options)
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800)
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(filePath, options)
    }

    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // 源图片的高度和宽度
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // With a 480 by 800 target, a photo 1080 wide and 1920 high gives round(2.4)=2 and
        // round(2.25)=2, so 2. A photo 1000 wide and 700 high gives round(0.875)=1 and
        // round(2.08)=2, so 1. Images within both bounds keep 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }
}
