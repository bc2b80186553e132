/*
 * Shows the customer hotline screen and places a phone call through a runtime CALL_PHONE
 * permission flow. phoneCall builds a PermissionManager, keeps it in permiss and requests the
 * permission. The system result comes back through onRequestPermissionsResult, which hands it to
 * that same manager. On grant, a ContactServerDialog shows the number and its call callback starts
 * the dial. On denial a toast appears, and when a rationale is needed, a persistent Snackbar
 * offers to ask again.
 */
package com.example.djkg.me.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.index.productdetail.GroupProductDetailActivity
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager
import com.example.djkg.widget.contactServerDialog.ContactServerDialog
import com.example.djkg.widget.contactServerDialog.OnCallListener

class ContactusActivity: BaseActivity<BasePresenter<BaseView>>(), BaseView {

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards each permission result to the current manager; until phoneCall has run, permiss
        // is null and the result is dropped.
        permiss?.onPermissionResult(permissions,grantResults)
    }

    /**
     * Replaced on each phoneCall, so results reach only the manager from the latest request.
     */
    private var permiss: PermissionManager? = null

    //客服电话
    var phoneNumber : String= "400-000-0000"

    override fun getLayout(): Int {
        return R.layout.activity_contact_us
    }

    override fun initEventAndData() {
        val textView = findViewById<TextView>(R.id.shlTvTitle)
        textView.text = "客服热线"
    }

    override fun createPresenter() {}



    //打电话
    fun acuClick(v: View) {
        phoneCall()
    }

    fun phoneCall() {
            // The request code comes from GroupProductDetailActivity.CALL_PHONE rather than being
            // defined in this class.
            permiss =PermissionManager.with(this)
                .addRequestCode(GroupProductDetailActivity.CALL_PHONE)
                .permissions(Manifest.permission.CALL_PHONE)
                .setPermissionsListener(object : PermissionListener {

                    override fun onGranted() {
                        //权限通过
                        val serverDialog = ContactServerDialog(this@ContactusActivity)
                        serverDialog.setPhoneNumber(phoneNumber)
                        serverDialog.setOnCallListener(object : OnCallListener {
                            // Lint cannot see that CALL_PHONE was granted through the manager
                            // before this callback runs, hence the suppression.
                            @SuppressLint("MissingPermission")
                            override fun call() {
                                //执行打电话操作
                                startActivity(
                                    Intent(
                                        Intent.ACTION_CALL,
                                        Uri.parse("tel:$phoneNumber")

                                    )
                                )
                                // The dialog is closed only after the call intent has been
                                // started.
                                serverDialog.dismiss()
                            }
                        })
                        serverDialog.show()
                    }

                    override fun onDenied() {

                        showToast("电话权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<String>) {
                        Snackbar.make(
                            this@ContactusActivity.findViewById<ImageView>(R.id.acuIvService),
                            "获取电话权限，可为您自动拨打电话",
                            Snackbar.LENGTH_INDEFINITE
                        )
                            .setAction("获取权限", View.OnClickListener {
                                // The Snackbar is LENGTH_INDEFINITE, so it stays until this action
                                // or a dismissal; the action calls setIsPositive(true) and then
                                // re-runs the request on the same manager.
                                permiss?.setIsPositive(true)
                                permiss?.request()
                            }
                            ).show()
                    }
                })
                .request()
    }
    }
