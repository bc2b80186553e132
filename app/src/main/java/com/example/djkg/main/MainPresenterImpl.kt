/*
 * Drives the main screen's update flow and its user-profile fetch for a view that attachView binds
 * and detachView clears. getUserDate and checkUpdate both send their responses to one shared
 * listener, which tells them apart by request code. When the view asks for an APK, downloadApk
 * either reuses a copy already in the activity's files directory or hands the URL to download.
 * Both paths end in openAPK, which checks that the file parses as a package and then launches the
 * system installer. The fields canCancel, fromDownload, lastupdateurl and outputFile carry one
 * update attempt from downloadApk through download into openAPK.
 */
package com.example.djkg.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider

import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.bean.VersionBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.net.download.DownloadManager
import com.example.djkg.net.download.DownloadProgressListener
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.StringUtils

import java.io.File
import java.io.IOException

import rx.Subscriber

class MainPresenterImpl : BaseContract.MainAcPresenter {
    private var mView: BaseContract.MainAcView? = null
    var outputFile: File? = null
    var path: String = ""
    var fileName: String = ""
    var lastupdateurl = ""
    var canCancel = true
    private var fromDownload = false
    /**
     * Dispatches on the code given to ProgressSubscriber: 1 saves the returned User to shared
     * preferences and 2 passes the VersionBean to the view. Errors are ignored.
     */
    var mListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                1 -> SharedPreferencesManager.getInstance().savaUser(CRMApplication.getInstance() as Context,baseResponse?.data as User)
                2 -> {
                    if (mView!=null){
                        mView!!.showUpdate(baseResponse?.data as VersionBean)
                    }
                }
                else -> {
                }
            }
        }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {

        }
    }

    /**
     * Resets the attempt state before any work, so a later openAPK sees fromDownload false unless
     * this call's own download finishes.
     */
    override fun downloadApk(lastupdateurl: String, version: String, canCancel: Boolean) {
        this.lastupdateurl = lastupdateurl
        // Casts the view to Activity before any null check, so a view must be attached when this
        // is called.
        path = (mView as Activity).filesDir.absolutePath
        this.canCancel = canCancel
        fromDownload = false
        if (mView != null) {
            mView!!.updateProgress(0, 0, false)
        }
        fileName = "djcps_v$version.apk"
        // For version "3.1" this is filesDir/djcps_3.1.apk, so each version has its own cached
        // file.
        outputFile = File(path, "djcps_$version.apk")
        // A copy from an earlier run skips the network, and the view is told the progress is done
        // at once.
        if (outputFile != null && outputFile!!.exists()) {
            openAPK(outputFile!!)
            if (mView != null) {
                mView!!.updateProgress(0, 0, true)
            }
            return
        }
        download(lastupdateurl, outputFile!!)

    }


    /**
     * Reports progress to the view while the file is written, then opens the result.
     */
    fun download(lastupdateurl: String, outputFile: File) {
        val progressListener = object : DownloadProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                if (mView != null) {
                    mView!!.updateProgress(bytesRead, contentLength, done)
                }
            }
        }
        // The manager is built from the URL's host name, and the full URL is passed again for the
        // request itself.
        val downloadManager = DownloadManager(StringUtils.getHostName(lastupdateurl), progressListener)
        downloadManager.downloadAPK(lastupdateurl, outputFile, object : Subscriber<Any>() {
            override fun onCompleted() {
                // Set before openAPK so that an unreadable fresh download is deleted instead of
                // being fetched again.
                fromDownload = true
                openAPK(outputFile)
            }

            // A failure only clears the progress display with zeros and done set to true. The file
            // is not retried.
            override fun onError(e: Throwable) {
                e.printStackTrace()
                if (mView != null) {
                    mView!!.updateProgress(0, 0, true)
                }
            }

            override fun onNext(o: Any) {

            }
        })
    }

    override fun getUserDate() {
        // The last argument, 1, is the request code that mListener reads to save the user.
        RetrofitAPIManager.getInstance().getUserAuthDetail(ProgressSubscriber(mListener, (mView) as Activity, 1,1))
    }
    override fun checkUpdate(){
        // Request code 2 sends the response to showUpdate.
        RetrofitAPIManager.getInstance().checkUpdate(ProgressSubscriber(mListener, (mView) as Activity, 1,2))
    }

    /**
     * Does nothing when the file is missing. Exceptions from the check or the launch are only
     * printed.
     */
    fun openAPK(file: File) {
        if (file.exists()) {
            // Makes the file in the app's private directory world-readable, so the installer
            // process can read it when given a plain file Uri.
            val command = arrayOf("chmod", "644", file.absolutePath)
            val builder = ProcessBuilder(*command)
            try {
                builder.start()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                // The install starts only for files the package manager can parse.
                if (getUninatllApkInfo(file.absolutePath)) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val apkUri = FileProvider.getUriForFile(mView as Activity, "com.example.djkg.fileprovider", file)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                    } else {
                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                    }
                    (mView as Activity).startActivity(intent)
                    // When the update is mandatory, the current activity closes once the installer
                    // is started.
                    if (!canCancel) {
                        (mView as Activity).finish()
                    }
                } else {
                    // the file is not a readable package; fetch it again unless it was just downloaded
                    file.delete()
                    // This allows at most one re-download per downloadApk call: a stale cached
                    // file is fetched once, and a bad fresh download stops here.
                    if (outputFile != null && !fromDownload) {
                        download(lastupdateurl, outputFile!!)
                    } else if (mView != null) {
                        mView!!.updateProgress(0, 0, true)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Returns true only when getPackageArchiveInfo yields package info. A null result or any
     * exception gives false.
     */
    fun getUninatllApkInfo(filePath: String): Boolean {
        var result = false
        try {
            val pm = (mView as Activity).packageManager
            val info = pm.getPackageArchiveInfo(filePath,
                    PackageManager.GET_ACTIVITIES)
            if (info != null) {
                result = true
            }
        } catch (e: Exception) {
            result = false
            e.printStackTrace()
        }

        return result
    }

    /**
     * The cast fails unless the view implements MainAcView.
     */
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.MainAcView
    }

    override fun detachView() {
        mView = null
    }
}
