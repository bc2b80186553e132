/*
 * Runs the user authentication screen with enterprise and personal tab buttons. The launching
 * intent's extras decide which buttons show and which tab the presenter selects through
 * setTabSelected. initEventAndData stores those extras in bundle, and the back button and the
 * hardware back key later read its register flag, so it must run before either. Both exits show
 * the same confirmation dialog. On confirm the activity either returns to MainActivity with state
 * 3 or just finishes.
 */
package com.example.djkg.me.authentication

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.main.MainActivity
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

class AuthenticationActivity : BaseActivity<AuthenticationPresenterImpl>(), BaseContract.AuthenticationAcView,View.OnClickListener{
    /**
     * Each of these getters looks the view up again on every access instead of caching it.
     */
    override val tab: LinearLayout get() = findViewById(R.id.tab)

    override val enterpriseButton: Button get() = findViewById(R.id.btnEnterprise)

    override val personalButton: Button get() = findViewById(R.id.btnPersonal)

    override val fmMr: FragmentManager get() = supportFragmentManager

    override val contentId: Int get() = findViewById<FrameLayout>(R.id.content).id

    override fun getLayout(): Int = R.layout.activity_authentication

    /**
     * Holds the intent extras from initEventAndData; every later use force-unwraps it, so the
     * launching intent must carry extras.
     */
    private var bundle:Bundle?=null
    override fun initEventAndData() {
         bundle = getData()

        // A num of 1 shows only the enterprise button and selects it with an empty bundle rather
        // than the extras; 2 shows both buttons and passes the extras on. Any other value,
        // including a missing key read as 0, skips both.
        if (bundle!!.getInt("num")==1){
            var i=Bundle()
            findViewById<Button>(R.id.btnPersonal).visibility= View.GONE
            mPresenter!!.setTabSelected(findViewById(R.id.btnEnterprise),i)
        }else if (bundle!!.getInt("num")==2){
            var i=Bundle()

            findViewById<Button>(R.id.btnPersonal).visibility= View.VISIBLE
            mPresenter!!.setTabSelected(findViewById(R.id.btnEnterprise),bundle!!)
        }

        // Complete personal data (perName and IDNumber non-null, userId and id keys present) shows
        // the personal button and selects its tab with the extras.
        if (bundle!!.getString("perName")!=null){
            if (bundle!!.getString("IDNumber")!=null){
                if (bundle!!.containsKey("userId")){
                    if (bundle!!.containsKey("id")){
                        findViewById<Button>(R.id.btnPersonal).visibility= View.VISIBLE

                        mPresenter!!.setTabSelected(findViewById(R.id.btnPersonal),bundle!!)
                    }
                }
            }
        }
        // Runs after the personal check, so when the extras hold both complete personal and
        // complete company data, enterprise is the tab selected last. Without a needp string the
        // personal button is hidden, leaving enterprise as the only choice.
        if (bundle!!.getString("companyName")!=null){
            if (bundle!!.getString("representative")!=null){
                if (bundle!!.getString("registrationNumber")!=null){
                    if (bundle!!.containsKey("type")){
                        if (bundle!!.containsKey("userId")){
                            if (bundle!!.containsKey("id")){


                                if (bundle!!.getString("needp")==null){
                                    findViewById<Button>(R.id.btnPersonal).visibility= View.GONE

                                }

                                mPresenter!!.setTabSelected(findViewById(R.id.btnEnterprise),bundle!!)

                            }
                        }
                    }




                }
            }
        }
        findViewById<TextView>(R.id.shlTvTitle).run { text="用户认证" }//设置标题
        findViewById<Button>(R.id.btnEnterprise).setOnClickListener(this)
        findViewById<Button>(R.id.btnPersonal).setOnClickListener(this)
    }

    override fun createPresenter() {
        mPresenter = AuthenticationPresenterImpl()
    }

    /**
     * Each click reselects the tapped tab with the intent extras read afresh, not the stored
     * bundle.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.btnPersonal->{
                val i=Bundle()
                mPresenter!!.setTabSelected(findViewById(R.id.btnPersonal),getData())
            }
            R.id.btnEnterprise->{
                val i =Bundle()
                mPresenter!!.setTabSelected(findViewById(R.id.btnEnterprise),getData())
            }
        }
    }

    fun getData():Bundle{
        return intent.extras
    }

    override fun backbtn(v: View) {
        showDialog("是否退出编辑", "取消", "确定", null, object : OnConfirmListener {
            override fun confirm() {
                // A register value of 1 sends the user to MainActivity with state 3, and CLEAR_TOP
                // removes the activities stacked above an existing MainActivity. A missing key
                // reads as 0 and only finishes this screen.
                if (bundle!!.getInt("register")===1){
                    val bundle=Bundle()
                    bundle.putInt("state",3)
                    val intent=Intent(this@AuthenticationActivity,MainActivity::class.java)
                    intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtras(bundle)
                    startActivity(intent)
                    this@AuthenticationActivity.finish()
                }else{
                this@AuthenticationActivity.finish()
                    }
            }


        })
    }

    /**
     * Back goes through the same exit confirmation as backbtn. Back is reported as handled; other
     * keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                showDialog("是否退出编辑", "取消", "确定", null, object : OnConfirmListener {
                    override fun confirm() {
                        // Repeats the confirm branch of backbtn, so a change to one exit must be
                        // made in both.
                        if (bundle!!.getInt("register")===1){
                            val bundle=Bundle()
                            bundle.putInt("state",3)
                            val intent=Intent(this@AuthenticationActivity,MainActivity::class.java)
                            intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.putExtras(bundle)
                            startActivity(intent)
                            this@AuthenticationActivity.finish()
                        }else{
                            this@AuthenticationActivity.finish()
                        }
                    }


                })
            }
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
}
