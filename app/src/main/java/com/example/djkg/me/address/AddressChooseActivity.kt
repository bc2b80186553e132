/*
 * Shows the user's addresses so one can be picked, and returns the chosen address to the caller
 * through AddressChooseListAdapter. initEventAndData reads the intent and builds the adapter over
 * the shared datas and checkList. It then asks the presenter for either the normal or the integral
 * list, and the presenter answers through refreshList. Adding an address opens AddressNewActivity
 * with request code 1, and a result code of 1 coming back clears datas and reloads.
 */
package com.example.djkg.me.address

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.AddressBean
import com.example.djkg.util.SharedPreferencesManager
import kotlinx.android.synthetic.main.activity_address_choose.*

class AddressChooseActivity: BaseActivity<AddressManagePresenterImpl>(), BaseContract.AddressManageAcView {
    override fun getLayout(): Int {
        return R.layout.activity_address_choose
    }

    private val datas: MutableList<AddressBean> = mutableListOf()
    private val checkList : MutableList<Boolean> = mutableListOf()
    private var mAdapter : AddressChooseListAdapter? = null
    // City code an address must match to be selectable; -1 lets any address through, and the
    // adapter applies the same rule.
    var keyArea = 0
    var positionID = -1
    var integral : String? = null

    override fun initEventAndData() {
        keyArea = intent.getIntExtra("keyarea", 0)
        integral = intent.getStringExtra("integral")
        if (integral != null) { // -1 lifts the city restriction on choosable addresses
            keyArea = -1
        }
        val addressId = intent.getStringExtra("addressId")
        shlTvTitle.text = "地址选择"
        shlBtnAdd.setOnClickListener {
            if (integral == null) {
                openActivity(AddressNewActivity::class.java, Bundle(), 1)
            } else {
                val intent = Intent(this, AddressNewActivity::class.java)
                intent.putExtra("integral", "integral")
                startActivityForResult(intent, 1)
            }
        }
        // A non-empty parentId in the "user" preferences hides the add button and changes the
        // empty-list text to point at the main account.
        if ("" != SharedPreferencesManager.getInstance().getData(this, "user","parentId")){
            aacTvNullAddress.text = "暂无地址，请到主账号添加新地址"
            shlBtnAdd.visibility = View.GONE
        }

        mAdapter = AddressChooseListAdapter(this, datas, checkList, 1, keyArea, addressId)
        aamlvAddress.adapter = mAdapter

        if (integral == null) {
            mPresenter?.getAddressList()
        } else {
            mPresenter?.getIntegralAddressList()
        }
    }

    override fun backbtn(v: View) {
        // 10000 differs from the result code 1 the adapter sets on a pick, so the caller can tell
        // leaving from choosing.
        setResult(10000)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            true -> {setResult(10000);finish();true}
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun createPresenter() {
        this.mPresenter = AddressManagePresenterImpl()
    }

    override fun refreshList(list: MutableList<AddressBean>) {
        checkList.clear()
        // Appends rather than replaces, so a reload must clear datas first, as onActivityResult
        // does.
        datas += list
        sort(datas)

        // checkList is rebuilt after sorting, with one false per row, because the adapter indexes
        // it by the same position as datas.
        datas.forEach { checkList += false }
        mAdapter!!.notifyDataSetChanged()
        if(datas.size<=0){
            aamlvAddress.visibility = View.GONE
        }else{
            aamlvAddress.visibility = View.VISIBLE
        }
    }

    // Reorders in place: the last address flagged fdefault 1 comes first, then those in keyArea,
    // then the rest, and each group keeps its order. With keyArea 5 and [A city 5, B default, C
    // city 9, D city 5], the result is [B, A, D, C].
    fun sort(datas: MutableList<AddressBean>){
        val dAddress = datas.findLast { it.fdefault == 1 }
        val nAddressList: MutableList<AddressBean> = mutableListOf()
        val cAddressList: MutableList<AddressBean> = mutableListOf()
        datas.filter { it.fdefault != 1 }.forEach {
            if (it.fcodecity == this.keyArea) nAddressList += it
            else cAddressList += it
        }
        datas.clear()
        dAddress?.let { datas += dAddress }
        datas += nAddressList
        datas += cAddressList
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1 triggers a reload; the request code is not checked.
        when(resultCode){
            1 ->{
                datas.clear()
                if (integral == null) {
                    mPresenter?.getAddressList()
                } else {
                    mPresenter?.getIntegralAddressList()
                }
            }
        }
    }

}
