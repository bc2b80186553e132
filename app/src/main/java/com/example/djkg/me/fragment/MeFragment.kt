/*
 * Builds the account tab: it wires click handlers on the menu rows, hides the balance, points and
 * statement rows when the stored parentId is not empty, and fills in the account label and avatar.
 * Navigation happens in onClick through openActivity. User data is read from and written to the
 * "user" SharedPreferences store. The presenter is asked to reload user info on every resume and
 * every hidden-state change. putInfo and putHeadImage store the avatar path and load the image
 * with Glide.
 */
package com.example.djkg.me.fragment

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.bean.UserInfoBean
import com.example.djkg.me.balance.MyBalanceActivity
import com.example.djkg.me.integral.IntegralActitity
import com.example.djkg.me.paymentStatement.PaymentStmtActitity
import com.example.djkg.me.setting.SettingActivity
import com.example.djkg.me.userdata.UserDataActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.circleimage.CircleImageView
import com.google.gson.JsonObject

class MeFragment : BaseFragment<MePresenterImpl>(), BaseContract.MeFrgView,View.OnClickListener {

    /**
     * Set in onAttach and passed to the preference lookups here; it is null until the fragment is
     * attached.
     */
    var mContext: Context? = null
    var fMPhone: TextView? = null
    var fm_civ_head: CircleImageView? = null
    var fm_ll_balance: LinearLayout? = null
    var fm_ll_integral: LinearLayout? = null
    var fm_ll_statement: LinearLayout? = null

    override fun getLayout(): Int = R.layout.fragment_me

    override fun createPresenter() {
        mPresenter = MePresenterImpl()
    }

    override fun initEventAndData() {
        rootView?.findViewById<LinearLayout>(R.id.fm_ll_me)?.setOnClickListener(this)
        fm_civ_head=rootView?.findViewById(R.id.fm_civ_head)
        //金额卡
        fm_ll_balance=rootView?.findViewById(R.id.fm_ll_balance)
        fm_ll_balance?.setOnClickListener(this)

        fm_ll_integral=rootView?.findViewById(R.id.fm_ll_integral)
        fm_ll_integral?.setOnClickListener(this)

        fm_ll_statement=rootView?.findViewById(R.id.fm_ll_statement)
        fm_ll_statement?.setOnClickListener(this)

        rootView?.findViewById<LinearLayout>(R.id.fm_ll_contactus)?.setOnClickListener(this)
        rootView?.findViewById<LinearLayout>(R.id.fm_ll_message)?.setOnClickListener(this)
        rootView?.findViewById<LinearLayout>(R.id.fm_ll_setting)?.setOnClickListener(this)
        // An empty stored parentId keeps the three money rows visible, and any other value hides
        // them. The empty branch leaves the rows as laid out.
        if (SharedPreferencesManager.getInstance().getData(mContext,"user","parentId")==""){

        }else{
            fm_ll_balance?.visibility=View.GONE
            fm_ll_integral?.visibility=View.GONE
            fm_ll_statement?.visibility=View.GONE
        }

        fMPhone=rootView?.findViewById(R.id.f_mphone)
        // Picks the label from foldAccount: a stored value of 1 shows userName, and any other
        // value, for example 0, shows phone.
        fMPhone?.text= if (SharedPreferencesManager.getInstance().getIntData(mContext,"user","foldAccount")==1) SharedPreferencesManager.getInstance().getData(mContext,"user","userName") else SharedPreferencesManager.getInstance().getData(mContext,"user","phone")

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext=context
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.fm_ll_me->{
                // Uses the same parentId test as initEventAndData: the profile screen opens only
                // when parentId is empty, and otherwise the tap does nothing.
                if("" == SharedPreferencesManager.getInstance().getData(getActivity(),"user","parentId")){
                    openActivity(UserDataActivity::class.java)
                }
            }
            R.id.fm_ll_balance->openActivity(MyBalanceActivity::class.java)//金额卡
            R.id.fm_ll_integral->openActivity(IntegralActitity::class.java)
            R.id.fm_ll_statement->openActivity(PaymentStmtActitity::class.java)
            R.id.fm_ll_contactus->openActivity(ContactusActivity::class.java)
            R.id.fm_ll_message->showToast("开发中")
            R.id.fm_ll_setting->openActivity(SettingActivity::class.java)
        }
    }

    override fun putInfo(userInfoBean:  UserInfoBean) {
        // Saves the avatar path before loading it, even when it is empty, so headPic is rewritten
        // on every putInfo call.
        SharedPreferencesManager.getInstance().putData(
            activity,
            "user",
            "headPic",
            userInfoBean.furl)

        var furl:String?=userInfoBean.furl

        // The relative furl is appended to the server base URL. A null or empty path skips loading
        // and leaves the current image in place.
        if (null != furl&&furl!="") {
            GlideImageUtil.loadWebImage(
                activity, "https://app.backend.example/" + furl,
                fm_civ_head
            )
        }

        // Repeats the label choice from initEventAndData so the name refreshes when new user info
        // arrives.
        fMPhone?.text= if (SharedPreferencesManager.getInstance().getIntData(mContext,"user","foldAccount")==1) SharedPreferencesManager.getInstance().getData(mContext,"user","userName") else SharedPreferencesManager.getInstance().getData(mContext,"user","phone")

    }

    override fun putHeadImage(jsonObject: JsonObject) {
        SharedPreferencesManager.getInstance().putData(
            activity,
            "user",
            "headPic",
            jsonObject.get("furl").asString)
        // Follows the same store-then-load sequence as putInfo, reading furl from the JSON object;
        // the image loads only for a non-empty path.
        if (null != jsonObject.get("furl").asString&&jsonObject.get("furl").asString!="") {
            GlideImageUtil.loadWebImage(
                activity, "https://app.backend.example/" + jsonObject.get("furl").asString,
                fm_civ_head
            )
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.loadUserInfo()
    }

    /**
     * Called both when the fragment is hidden and when it is shown, so user info is requested
     * again either way.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mPresenter?.loadUserInfo()
    }

}
