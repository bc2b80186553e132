/*
 * Shows a sub-account passed in the launching intent and lets the user switch its two permissions,
 * order and transfer, then save them. initEventAndData reads the User and sets each button's tag
 * (0 off, 1 on) and image from its permissionIds. onClick flips those tags, and on save turns them
 * into a JSON array of permission ids for the presenter. The password row opens
 * SubAccountEditPwdActivity with the same fid.
 */
package com.example.djkg.me.suaaccount

import android.os.Bundle
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.User
import kotlinx.android.synthetic.main.activity_subaccount_edit.*
import org.json.JSONArray

class SubAccountEditActivity : BaseActivity<SActEditPresenterImpl>(), BaseContract.SubAccountView {
    override fun setList(users: ArrayList<User>) {
        TODO("not implemented")
    }

    override fun getLayout(): Int {
        return R.layout.activity_subaccount_edit
    }

    override fun initEventAndData() {
      // The cast throws if the extra is missing or is not a User.
      user = intent.getSerializableExtra("data") as User
      shlTvTitle.text = "编辑子账号"
      // Tags start at 0, so a user with null or empty permissionIds shows both buttons unselected.
      aseOrderBtn.tag = 0
      aseExchangeBtn.tag = 0
      // Two ids mean both permissions, and their values are not checked. With one id, 1 selects
      // order and any other value selects transfer, e.g. [2] lights only aseExchangeBtn.
      if(user?.permissionIds?.size==2){
          aseOrderBtn.tag = 1
          aseExchangeBtn.tag = 1
          aseOrderBtn.setImageResource(R.mipmap.cart_btn_selected_s)
          aseExchangeBtn.setImageResource(R.mipmap.cart_btn_selected_s)
      }else if(user?.permissionIds?.size==1){
          if(user?.permissionIds?.get(0) == 1){
              aseOrderBtn.tag = 1
              aseOrderBtn.setImageResource(R.mipmap.cart_btn_selected_s)
          }else{
              aseExchangeBtn.tag = 1
              aseExchangeBtn.setImageResource(R.mipmap.cart_btn_selected_s)
          }
      }
        asePhone.text = user?.fphone
        aseActName.text = user?.fname
    }


    fun onClick(v: View) {
        when (v.id) {
            //点击订单按钮
            R.id.aseOrderBtn -> {
                if (aseOrderBtn.tag == 0) {
                    aseOrderBtn.tag = 1
                    aseOrderBtn.setImageResource(R.mipmap.cart_btn_selected_s)
                } else {
                    aseOrderBtn.tag = 0
                    aseOrderBtn.setImageResource(R.mipmap.cart_btn_selected_n)
                }

            }
            //点击调货按钮
            R.id.aseExchangeBtn -> {
                if (aseExchangeBtn.tag == 0) {
                    aseExchangeBtn.tag = 1
                    aseExchangeBtn.setImageResource(R.mipmap.cart_btn_selected_s)

                } else {
                    aseExchangeBtn.tag = 0
                    aseExchangeBtn.setImageResource(R.mipmap.cart_btn_selected_n)
                }

            }
            R.id.aseSave ->{
                if(aseOrderBtn.tag == 0&&aseExchangeBtn.tag == 0){
                    showToast("请选择权限")
                }else{
                    val jsonArray = JSONArray()
                    // Ids follow the same mapping as initEventAndData: order is 1 and transfer is
                    // 2, so both selected gives [1,2].
                    if(aseOrderBtn.tag==1){
                        jsonArray.put(1)
                    }
                    if(aseExchangeBtn.tag==1){
                        jsonArray.put(2)
                    }

                    val item = mPresenter?: return
                    // The empty second argument is where SubAccountEditPwdActivity passes the MD5
                    // password. Here only permissions are sent.
                    item.save(
                        "${user?.fid}",
                        "",  jsonArray)
                }
            }
            R.id.asePwdLayout ->{
                val bundle = Bundle()
                // SubAccountEditPwdActivity reads this fid back from its intent extras under the
                // same key.
                bundle.putString("fid",user?.fid)
                openActivity(SubAccountEditPwdActivity::class.java,bundle)

            }
        }
    }

    override fun createPresenter() {
        mPresenter = SActEditPresenterImpl()
    }

    var user : User? = null
}
