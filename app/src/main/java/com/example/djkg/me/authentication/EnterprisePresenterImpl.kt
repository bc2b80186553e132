/*
 * Submits enterprise certification by sending the company fields and the selected photos as one
 * multipart upload, then navigates according to the outcome. uploadCompForApp builds the text
 * parts. filesToMultipartBodyParts passes each photo through compressImage, getSmallBitmap and
 * calculateInSampleSize to produce a JPEG under external storage, and falls back to the original
 * file when no compressed copy exists. The response lands in mListener, which first checks that
 * the view is still attached. The view is treated as a Fragment throughout, so it must be one.
 */
package com.example.djkg.me.authentication

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.util.Log
import cn.finalteam.galleryfinal.model.PhotoInfo
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.main.MainActivity
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.widget.customToast.CustomToast
import com.example.djkg.widget.defaultPopupDialog.DefaultPopupDialog
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

class EnterprisePresenterImpl : BaseContract.EnterprisePresenter {

    private var mView: BaseContract.EnterpriseAcView? = null

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.EnterpriseAcView
    }

    override fun detachView() {
        mView = null
    }

    /**
     * codeLists is sent as its comma-separated elements, so [1, 2] becomes the text "1, 2" under
     * types. The four company fields travel together as one JSON string under
     * companyCertification.
     */
    override fun uploadCompForApp(lists: List<PhotoInfo>, codeLists: List<Int>, fcompanyName: String, frepresentative: String, ftype: String, fregistrationNumber: String) {
        val toString = codeLists.toString()
        Log.e("debug",toString)
        val jsonObject = JSONObject()
        jsonObject.put("fcompanyName", fcompanyName)
        jsonObject.put("frepresentative", frepresentative)
        jsonObject.put("ftype", ftype)
        jsonObject.put("fregistrationNumber", fregistrationNumber)
        val paramsMap: HashMap<String?, RequestBody?> = HashMap()
        paramsMap.put("types", RequestBody.create(null, listToString(codeLists.toString())))
        paramsMap.put("companyCertification", RequestBody.create(null, jsonObject.toString()))
        RetrofitAPIManager.getInstance().uploadCompForApp(ProgressSubscriber(mListener, (mView as Fragment).activity, 1, 0),paramsMap,filesToMultipartBodyParts(lists))
    }

    /**
     * Both callbacks return early once detachView has cleared the view, so a response that arrives
     * late does nothing.
     */
    var mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>, requestCode: Int) {
            if (mView == null) return
            when (requestCode) {
                0 -> {
                    CustomToast().showToast((mView as Fragment).activity, "上传成功")
                    // A from argument of 10000 only closes the current activity. Any other value,
                    // including the default -1, returns to MainActivity with state 3, clears the
                    // activities above it and then finishes this one.
                    if ((mView as Fragment).arguments.getInt("from", -1) == 10000) {
                        (mView as Fragment).activity.finish()
                    } else {
                        val bundle = Bundle()
                        bundle.putInt("state", 3)
                        val intent = Intent((mView as Fragment).activity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.putExtras(bundle)
                        (mView as Fragment).activity.startActivity(intent)
                        (mView as Fragment).activity.finish()
                    }
                }
            }
        }

        override fun err(baseResponse: BaseResponse<*>, requestCode: Int) {
            if (mView == null) return
            when (requestCode) {
                0 -> {
                    // For code 310056 the user sees a toast and MainActivity opens with state 3.
                    // Every other failure shows a dialog with the cancel button hidden.
                    if (baseResponse.code == 310056) {
                        val bundle = Bundle()
                        bundle.putInt("state", 3)
                        mView?.showCustomToast("请不要在短时间内重复发送认证信息")
                        mView?.openActivity(MainActivity::class.java,bundle)
                    } else {
                        val dialog = DefaultPopupDialog((mView as Fragment).activity)
                        dialog.setMsg("上传失败")
                        dialog.setBtnCancelVisibility(false)
                        dialog.setBtnOkText("重新上传")
                        dialog.setOnConfirmListener(object : OnConfirmListener {
                            override fun confirm() {
                            }
                        })
                        dialog.show()
                    }
                }
            }
        }

    }

    fun filesToMultipartBodyParts(lists: List<PhotoInfo>): List<MultipartBody.Part> {
        val files = ArrayList<File>()
        for (photoInfo in lists){
            Log.i("photoInfo","photoInfo"+photoInfo.photoId)
            // The target path is built from photoId, so photos with equal ids map to the same
            // file.
            val targetPath = Environment.getExternalStorageDirectory().toString() + "/cps/file/" + photoInfo.photoId + ".jpg"
            val from = compressImage(photoInfo.photoPath,targetPath,80)
            val targetFile = File(from)
            // compressImage returns the path even after it failed and deleted the output, so
            // whether the file exists is what tells success from failure here.
            if (targetFile.exists()) {
                files.add(targetFile)
            } else {
                val file = File(photoInfo.photoPath)
                files.add(file)
            }
        }
        val parts = ArrayList<MultipartBody.Part>(files.size)
        for (file in files) {
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // Every part uses the form field name files, follows the order of lists and carries
            // the file's own name as its filename.
            val part = MultipartBody.Part.createFormData("files", file.name, requestBody)
            parts.add(part)
        }
        return parts
    }

    fun compressImage(filePath: String, targetPath: String, quality: Int): String {
        var outputFile = File(targetPath)
        try {
            // Any existing file at the target is deleted first, so a failed compression cannot
            // leave behind an older copy that the caller would take as fresh output.
            if (!outputFile.exists()) {
                outputFile.parentFile.mkdirs()
            } else {
                outputFile.delete()
            }
            val bm = getSmallBitmap(filePath)
            val out = FileOutputStream(outputFile)
            // use closes the stream whether or not compress succeeds. A false result or any
            // exception, including a decode failure, removes the partial file.
            if (!out.use { bm.compress(Bitmap.CompressFormat.JPEG, quality, it) }) {
                outputFile.delete()
            }
        } catch (e: Exception) {
            outputFile.delete()
        }
        return outputFile.path
    }

    fun getSmallBitmap(filePath: String): Bitmap {
        val options = BitmapFactory.Options()
        // The first decode only fills outWidth and outHeight without allocating pixels. The second
        // decode loads the pixels at the chosen sample size.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        options.inSampleSize = calculateInSampleSize(options, 480, 800)

        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(filePath, options)
    }

    /**
     * A 1080x1920 image against 480x800 gives a height ratio of round(2.4)=2 and a width ratio of
     * round(2.25)=2, so the result is 2. A 1000x1000 image gives round(1.25)=1 and round(2.08)=2,
     * so the smaller ratio, 1, keeps full size. Images within both bounds also stay at 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            // Choose the smaller ratio as inSampleSize value
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }

     // Strips the surrounding brackets from a List.toString() result
     fun listToString(s: String): String {
         // An empty list's "[]" becomes an empty string. The input must be at least two characters
         // long.
         return s.substring(1, s.length - 1)
     }
}
