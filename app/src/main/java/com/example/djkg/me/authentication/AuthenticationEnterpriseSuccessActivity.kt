/*
 * Shows a completed enterprise authentication and lets the user re-edit it. initEventAndData asks
 * the presenter for details through getPerCerDetail, and the presenter then calls the setters.
 * They prefix fixed labels, mask the registration number and representative for display, and keep
 * the raw values alongside type, userId and id. A btnResetUp click packs those raw values under
 * the keys AuthenticationActivity checks in its company branch and opens that screen.
 */
package com.example.djkg.me.authentication

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.util.StatusBarCompat

class AuthenticationEnterpriseSuccessActivity:BaseActivity<BaseContract.AuthenticationEnterpriseSuccessPresenter>()
        ,BaseContract.AuthenticationEnterpriseSuccessAcView, View.OnClickListener
{



    override fun setType(type: Int) {
        this.type=type
    }

    override fun setUserId(s: String) {
        this.userId=s
    }

    override fun setId(s: String) {
        this.id=s
    }


    // Filled by the presenter's setters; until then type stays 0 and the strings stay null.
    private var type=0
    private var userId:String?=null
    private var id:String?=null
    private var picList:List<String>?=null

    //enterprise文字内容
    private val comAuthWay="认证方式："
    private val comTime="认证通过时间："
    private val comName="企业名称："
    private val comRegistration="注册号/社会统一信用代码："
    private val comRepresenter="法人代表："

    //重新编辑所需参数
    private var enterpriseName: String?=null
    private var enterpriseRegistration: String?=null
    private var enterpriseRepresenter: String?=null


    override fun setSuccessComAuthWay(s: String) {
        findViewById<TextView>(R.id.tvSuccessAuthenWay).run { text=comAuthWay+s }
    }

    override fun setSuccessComTime(s: String) {
        // Keeps only the first ten characters, so the input must be at least ten long; a
        // 19-character value shows its first 10.
        var time = s.substring(0, 10)
        findViewById<TextView>(R.id.tvSuccessTime).run { text=comTime+time }
    }

    override fun setSuccessComName(s: String) {
        findViewById<TextView>(R.id.tvSuccessEnterpriseName).run { text=comName+s }
        enterpriseName=s
    }

    override fun setSuccessComRegistration(s: String) {

        var value2:String
        // Shows the first and last character around 13 asterisks: ABC123 becomes A*************3,
        // a single X becomes X*************X, and an empty value shows the label alone. The
        // unmasked value is kept for re-editing.
        if(s==""){
            value2=""
        }else{
            val subString = s.substring(0, 1)
            val subString1 = s.substring(s.length - 1, s.length)
            value2 = subString + "*************" + subString1
        }


        findViewById<TextView>(R.id.tvSuccessRegistration).run { text = comRegistration+value2 }
        enterpriseRegistration=s
    }

    override fun setSuccessComRepresenter(s: String) {
        var value2:String
        if(s==""){
            value2=""
        }else{
            // Keeps only the first character plus two asterisks, so Wang shows as W**.
            var subString = s.substring(0, 1)
            value2 = subString + "**"
        }

        enterpriseRepresenter=s
        findViewById<TextView>(R.id.tvSuccessRepresenter).run { text = comRepresenter+value2 }
    }

    override fun setPicList(list: List<String>) {
        this.picList=list
    }

    override fun getLayout(): Int = R.layout.activity_authentication_state_enterprise_success

    override fun initEventAndData() {
        StatusBarCompat.compat(mContext, Color.parseColor("#1886e3"))
        findViewById<TextView>(R.id.shlTvTitle).run { text="用户认证" }//设置标题
        mPresenter!!.getPerCerDetail()

    }


    override fun createPresenter() {
        mPresenter = AuthenticationEnterpriseSuccessImpl()
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btnResetUp->{
                // No needp or num key is added, so AuthenticationActivity reads num as 0, hides
                // the personal button and selects the enterprise tab, provided all three company
                // strings were set and are non-null.
                var bundle=Bundle()
                bundle.putString("companyName", enterpriseName)
                bundle.putString("representative",enterpriseRepresenter)
                bundle.putString("registrationNumber",enterpriseRegistration)
                bundle.putInt("type",type)
                bundle.putString("userId",userId)
                bundle.putString("id",id)
                openActivity(AuthenticationActivity::class.java,bundle)
            }
        }
    }

}
