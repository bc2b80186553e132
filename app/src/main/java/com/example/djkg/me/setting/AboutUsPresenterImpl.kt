/*
 * Fetches version data for the About screen and downloads, checks and launches installation of a
 * newer build. downloadApk records the URL, target file and cancel mode in fields, then either
 * reuses an existing installer or calls download. download streams the file while forwarding
 * progress to the view, and on completion calls openAPK. openAPK installs the file only if it
 * parses as a package archive; otherwise it deletes the file and retries the download once. The
 * view must be attached and be an Activity before these calls, since context, filesDir and the
 * package manager come from casting it.
 */
package com.example.djkg.me.setting

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.VersionBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.net.download.DownloadManager
import com.example.djkg.net.download.DownloadProgressListener
import com.example.djkg.util.StringUtils
import java.io.File
import java.io.IOException
import rx.Subscriber

class AboutUsPresenterImpl : BaseContract.AboutUsAcFrgPresenter {
    private var mView: BaseContract.AboutUsAcView? = null
    var outputFile: File? = null
    var path : String = ""
    var fileName : String = ""
    var lastupdateurl:String = ""
    var canCancel = true
    /**
     * Reset by each downloadApk call, so an unreadable archive triggers at most one fresh download
     * per update request.
     */
    private var redownloaded = false

    override fun checkUpdate() {
        // The request code 2 passed here is the one onNext matches to deliver version data; other
        // codes are ignored.
        RetrofitAPIManager.getInstance().checkUpdate(ProgressSubscriber(mListener, mView as Activity, 1, 2))
    }

    var mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1{
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when(requestCode){
                2 -> {
                    mView?.showUpdate(baseResponse?.data as VersionBean)
                }
            }
        }

        // Any failed check is reported to the user as already being up to date.
        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            mView?.showCustomToast("已是最新版本")
        }
    }


    override fun downloadApk(lastupdateurl: String, version: String, canCancel: Boolean) {
        this@AboutUsPresenterImpl.lastupdateurl = lastupdateurl
        this@AboutUsPresenterImpl.path = (mView as Activity).filesDir.absolutePath
        this@AboutUsPresenterImpl.canCancel = canCancel
        redownloaded = false
        // The zero length only opens the progress dialog and sets no percentage.
        mView?.updateProgress(0L, 0L, false)
        this@AboutUsPresenterImpl.fileName = "demo_v${version}.apk"
        outputFile = File(path, fileName)
        // reuse an installer that was already downloaded
        if(outputFile!!.exists()){
            openAPK(outputFile!!)
            // No download will report progress in this path, so the done signal closes the dialog
            // opened above.
            mView?.updateProgress(0L, 0L, true)
            return
        }

        download(lastupdateurl, outputFile!!)
    }

    fun download(lastupdateurl: String, outputFile: File) {
        // The download host comes from the URL, and each progress callback is passed straight to
        // the view.
        DownloadManager(StringUtils.getHostName(lastupdateurl),
                object : DownloadProgressListener{
                    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                        mView?.updateProgress(bytesRead, contentLength, done)
                    }

                }).downloadAPK(lastupdateurl, outputFile, object : Subscriber<Any>(){
            override fun onCompleted() {
                openAPK(outputFile)
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
                // A failed download only logs the error and closes the progress dialog; no install
                // is attempted.
                mView?.updateProgress(0L, 0L, true)
            }

            override fun onNext(o: Any) {

            }
        })
    }

    fun openAPK(file: File){
        if(file.exists()){
            // Makes the file in private storage world-readable so the installer can read it; a
            // failure to start chmod is only logged.
            val command = arrayOf("chmod", "644", file.absolutePath)
            val builder = ProcessBuilder(*command)
            try {
                builder.start()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                // install only if the archive parses as a package, otherwise download it again
                if(getUninatllApkInfo(file.absolutePath)){
                    val intent = Intent()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = Intent.ACTION_VIEW
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        // From Android N, file URIs cannot be shared, so the file is exposed
                        // through the FileProvider authority with a read grant.
                        val apkUri = FileProvider.getUriForFile(mView as Activity, "com.example.djkg.fileprovider", file)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    }
                    (mView as Activity).startActivity(intent)
                    // For a forced update, the activity is closed after the installer is launched.
                    if(!canCancel){
                        (mView as Activity).finish()
                    }
                } else {
                    // On the first bad archive, the same outputFile is downloaded again. On the
                    // second, only the done signal is sent, so the dialog closes.
                    file.delete()
                    if(!redownloaded){
                        redownloaded = true
                        outputFile?.let { download(lastupdateurl, it) }
                    } else {
                        mView?.updateProgress(0L, 0L, true)
                    }
                }
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    fun getUninatllApkInfo(filePath: String): Boolean {
        var result = false
        try {
            val pm = (mView as Activity).packageManager
            // A non-null result means the archive parsed as a package; any exception counts as
            // invalid.
            val info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES)
            if (info != null) {
                result = true
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AboutUsAcView
    }

    override fun detachView() {
        mView = null
    }
}
