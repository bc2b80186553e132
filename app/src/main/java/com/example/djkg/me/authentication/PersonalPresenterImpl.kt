/*
 * Sends a personal certification upload (name, ID number, type codes and photos) as one multipart
 * request and routes the user once it finishes. uploadPerForApp packs the text fields into request
 * bodies, and filesToMultipartBodyParts shrinks each photo through getSmallBitmap,
 * calculateInSampleSize and compressImage before adding it as a file part. The request runs
 * through a ProgressSubscriber built from the attached view's activity, and its outcome reaches
 * mListener. attachView must come first, because mView is cast to Fragment when the request is
 * built; detachView clears it so later callbacks return early.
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
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

class PersonalPresenterImpl:BaseContract.PersonalPresenter {



    /**
     * Held as the contract view but cast to Fragment wherever an activity or its arguments are
     * needed.
     */
    private var mView:BaseContract.PersonalAcView?=null




    override fun uploadPerForApp(lists: List<PhotoInfo>,codeLists:List<Int>,fname:String,fidNumber:String) {

        val jsonObject = JSONObject()

        jsonObject.put("fname",fname)
        jsonObject.put("fidNumber",fidNumber)


        val map= HashMap<String, RequestBody>()
        // A List prints as "[1, 2]", so stripping the brackets sends "1, 2"; an empty list becomes
        // "".
        map.put("types",RequestBody.create(null,listToString(codeLists.toString())))
        map.put("personCertification",RequestBody.create(null,jsonObject.toString()))


        // The subscriber is given the fragment's activity and mListener, which receives the
        // success or error result.
        RetrofitAPIManager.getInstance()
                .uploadPerForApp( ProgressSubscriber(mListener, (mView as Fragment).activity, 1, 1), map, filesToMultipartBodyParts(lists))
    }



    override fun attachView(view: BaseView) {
        mView=view as BaseContract.PersonalAcView
    }

    override fun detachView() {
        mView=null
    }

    fun filesToMultipartBodyParts(lists: List<PhotoInfo>): List<MultipartBody.Part> {
        val files = ArrayList<File>()
        lists.forEach {
            // 先压缩原图，压缩后的图片存在则上传压缩图，否则上传原图
            Log.i("photoInfo","photoInfo"+it.photoId)
            // The target name comes from photoId, so the same photo id reuses and replaces one
            // file under /cps/file/.
            val sd=Environment.getExternalStorageDirectory().toString()+"/cps/file/"+it.photoId+".jpg"
            val compressImage = compressImage(it.getPhotoPath(), sd, 80)
            val filecompress=File(compressImage)
            // compressImage returns the target path even when it deleted the file after a failure,
            // so existence decides whether the original photo is sent instead.
            if (filecompress.exists()) {
                files.add(filecompress)
            } else {
                val file =File(it.photoPath)
                files.add(file)
            }

        }
        val parts = ArrayList<MultipartBody.Part>(files.size)

        files.forEach {
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), it)
            // Every file goes under the same form field "files", named by its file name.
            val part = MultipartBody.Part.createFormData("files", it.getName(), requestFile)
            parts.add(part)
        }

        return parts
    }

    /**
     * 压缩图片
     * @param filePath 图片文件路径
     * @param targetPath 目标文件路径
     * @param quality 生成文件的图片质量, 0 - 100
     */
    fun compressImage(filePath: String, targetPath: String, quality: Int): String {
        // Any earlier file at the target is removed first, so a stale output is never taken for a
        // new result.
        val outputFile = File(targetPath)
        try {
            val bm = getSmallBitmap(filePath);//获取一定尺寸的图片
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            val out = FileOutputStream(outputFile)
            // use closes the stream; if compress reports false, the partial file is deleted so the
            // caller falls back.
            if (!out.use { bm.compress(Bitmap.CompressFormat.JPEG, quality, it) }) {
                outputFile.delete()
            }
        } catch (e: Exception) {
            outputFile.delete()
        }

        return outputFile.getPath()
    }

    /**
     * 计算图片的缩放值
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            // Example: a 3000x1000 image against 800x480 gives heightRatio round(3.75)=4 and
            // widthRatio round(2.08)=2; the smaller, 2, is kept.
            val heightRatio = Math.round(height.toFloat() / reqHeight)
            val widthRatio = Math.round(width.toFloat() / reqWidth)

            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }

        return inSampleSize
    }


    // 去掉列表字符串首尾的方括号
    fun listToString(s:String):String{

        return s.substring(1,s.length-1)

    }


    /**
     * 根据路径获得图片信息并按比例压缩，返回bitmap
     */
    fun getSmallBitmap(filePath: String): Bitmap {

        val options = BitmapFactory.Options()
        // This first pass fills only outWidth and outHeight without allocating pixels, giving
        // calculateInSampleSize the real size.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800)

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false

        // The second pass decodes at the chosen sample size, so a 2 halves each side.
        val bm: Bitmap = BitmapFactory.decodeFile(filePath, options)

        return bm
    }






    /**
     * Every callback casts mView to Fragment and uses its activity, so a response that arrives
     * after the view is gone is dropped.
     */
    var mListener:SubscriberOnNextListener1 = object:SubscriberOnNextListener1{
        override fun onNext(t: BaseResponse<*>?, requestCode: Int) {
            if (mView == null) return

            CustomToast().showToast((mView as Fragment).activity,"上传成功")

            // A fragment opened with argument from=10000 just closes its activity; any other value
            // returns to MainActivity with state 3, clearing activities above it.
            if ((mView as Fragment).arguments.getInt("from",-1)==10000){
                (mView as Fragment).activity.finish()
            }else{
                // 回到主界面
                val bundle = Bundle()
                bundle.putInt("state", 3)
                (mView as Fragment).activity.startActivity(Intent((mView as Fragment).activity,MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(bundle))
                (mView as Fragment).activity.finish()
            }
        }

        override fun err(t: BaseResponse<*>?, requestCode: Int) {
            if (mView == null) return


            // Code 310056 means a repeated submission: the user is told and sent to MainActivity
            // with state 3, while any other failure shows a single-button dialog.
            if (t!=null&&t?.code==310056){
                val bundle = Bundle()
                bundle.putInt("state", 3)
                mView?.showCustomToast("请不要在短时间内重复发送认证信息")
                mView?.openActivity(MainActivity::class.java,bundle)
            }else{
                val dialog = DefaultPopupDialog((mView as Fragment).activity)
                dialog.setMsg("上传失败")
                dialog.setBtnCancelVisibility(false)
                dialog.setBtnOkText("重新上传")
                dialog.setOnConfirmListener(object: OnConfirmListener {
                            override fun confirm() {
                            }
                        })
                dialog.show()
            }

        }

    }



}
