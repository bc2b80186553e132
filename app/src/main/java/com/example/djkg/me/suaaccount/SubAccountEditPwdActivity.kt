/*
 * Sets a new password for the sub-account whose fid arrives in the intent extras. A click checks
 * that both fields have at least 8 characters, then matches each against pwdRegex, then compares
 * the two, and shows a toast at the first failure. Only a pair that passes all three checks is
 * MD5-hashed and sent with an empty permission array.
 */
package com.example.djkg.me.suaaccount

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.User
import com.example.djkg.util.MD5helper
import kotlinx.android.synthetic.main.activity_subaccount_editpwd.*
import org.json.JSONArray

class SubAccountEditPwdActivity : BaseActivity<SActEditPresenterImpl>(), BaseContract.SubAccountView  {
    override fun setList(users: ArrayList<User>) {
        TODO("not implemented")
    }

    override fun getLayout(): Int {
        return R.layout.activity_subaccount_editpwd
    }

    override fun initEventAndData() {
        // Rejects text made only of lowercase letters, only uppercase letters, only digits or only
        // symbols. It must start with a letter or digit, followed by 7 to 15 more characters, e.g.
        // abc12345 passes and abcdefgh fails.
        val pwdRegex = "(?!^[a-z]*$)(?!^[A-Z]*$)(?!^[0-9]*$)(?!^[_\\W]*$)^[a-zA-Z0-9].{7,15}$".toRegex()
        shlTvTitle.text = "子账号密码修改"
        asepBtn.setOnClickListener {
            when{
                asepPwd.text.length<8-> {
                    showToast("密码需要8~16位不能为空")
                    return@setOnClickListener
                }
                asepRePwd.text.length<8->{
                    showToast("确认密码需要8~16位不能为空")
                    return@setOnClickListener
                }
            }
            if (pwdRegex.matches(asepPwd.text)){
                if(pwdRegex.matches(asepRePwd.text)){
                    if(asepPwd.text.toString()==asepRePwd.text.toString()){
                        val item = mPresenter?: return@setOnClickListener
                        item.save(
                            intent.extras.getString("fid"),
                            MD5helper.MD5(asepPwd.text.toString()),  JSONArray())
                    }else{
                        showToast("两次密码需要统一")
                    }
                }else{
                    showToast("确认密码格式错误")
                }
            }else{
                showToast("密码格式错误")
            }

        }
    }

    override fun createPresenter() {
        mPresenter = SActEditPresenterImpl()
    }

}
