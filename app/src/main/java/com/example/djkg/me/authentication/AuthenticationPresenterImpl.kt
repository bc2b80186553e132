/*
 * Drives a two-tab screen that switches between the enterprise and personal certification
 * fragments. attachView caches the view's tab container, both buttons, the fragment manager and
 * the content container id. setTabSelected and showFragment read these with !!, so attachView must
 * run first. Selecting a tab styles it as active, swaps the matching fragment into the container,
 * then restyles every other child of the tab layout as inactive.
 */
package com.example.djkg.me.authentication

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.widget.Button
import android.widget.LinearLayout
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView

class AuthenticationPresenterImpl : BaseContract.AuthenticationPresenter {

    private var mView: BaseContract.AuthenticationAcView? = null
    private var tab: LinearLayout? = null
    private var mEnterpriseButton: Button? = null
    private  var mPersonalButton: Button? = null
    private var mFmMr:FragmentManager? = null
    private var mContentId:Int? = null

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AuthenticationAcView
        tab = mView!!.tab
        mEnterpriseButton = mView!!.enterpriseButton
        mPersonalButton = mView!!.personalButton
        mFmMr = mView!!.fmMr
        mContentId = mView!!.contentId
    }

    override fun detachView() {
        mView = null
    }

    /**
     * Each call builds a new fragment, so selecting the tab that is already selected replaces its
     * fragment with a fresh instance carrying the given bundle.
     */
    override fun setTabSelected(button: Button, bundle: Bundle){
        button.isSelected = true
        button.setTextColor(Color.parseColor("#1886e3"))
        button.setBackgroundResource(R.drawable.selector_authentication_bg_white)
        showFragment(button,bundle)
        val childCount = tab!!.childCount
        // Children are matched by view id, and each non-matching child is cast to Button, so the
        // tab layout must hold only buttons.
        for (i: Int in 0 until childCount){
            if (button.id != tab!!.getChildAt(i).id){
                tab!!.getChildAt(i).isSelected = false
                (tab!!.getChildAt(i) as Button).setTextColor(Color.parseColor("#999999"))
                (tab!!.getChildAt(i) as Button).setBackgroundResource(R.drawable.selector_authentication_bg_gray)
            }
        }
    }

    override fun showFragment(button: Button, bundle: Bundle){
        val ft = mFmMr!!.beginTransaction()
        // Buttons are compared with the cached references. A button matching neither leaves the
        // transaction empty, and that empty transaction is still committed.
        if (button == mEnterpriseButton){
            var enterpriseCertificationFragment = EnterpriseCertificationFragment()
            enterpriseCertificationFragment.arguments = bundle
            ft.replace(mContentId!!,enterpriseCertificationFragment)
        }else if (button == mPersonalButton){
            var personalCertificationFragment = PersonalCertificationFragment()
            personalCertificationFragment.arguments = bundle
            ft.replace(mContentId!!,personalCertificationFragment)
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, but that change may then not be restored.
        ft.commitAllowingStateLoss()
    }


}
