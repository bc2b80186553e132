/*
 * Shows the user's saved addresses in a swipe-menu list whose rows reveal two actions, set default
 * and delete, each sending the row's fid to the presenter. The activity owns datas and hands the
 * same list object to AddressManageListAdapter, so refreshList changes it in place and then
 * notifies the adapter. The list loads at the end of initEventAndData and loads again whenever an
 * activity started with request code 1 returns, which covers both this screen's add button and the
 * adapter's edit button. Before display the list is reordered so one default address comes first.
 */
package com.example.djkg.me.address

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.AddressBean
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.swipemenulistview.SwipeMenu
import com.example.djkg.widget.swipemenulistview.SwipeMenuCreator
import com.example.djkg.widget.swipemenulistview.SwipeMenuItem
import com.example.djkg.widget.swipemenulistview.SwipeMenuListView

class AddressManageActivity : BaseActivity<AddressManagePresenterImpl>(), BaseContract.AddressManageAcView {

    override fun getLayout(): Int {
        return R.layout.activity_address_manage
    }

    override fun initEventAndData() {
        findViewById<TextView>(R.id.shlTvTitle).text = "地址管理"
        findViewById<View>(R.id.shlBtnAdd).setOnClickListener {
            // The request code 1 matches the branch in onActivityResult that reloads the list
            // after the new-address screen closes.
            openActivity(AddressNewActivity::class.java, Bundle(), 1)
        }

        // step 1. create a MenuCreator
        val creator = SwipeMenuCreator { menu ->
            // create "设为默认" item
            val openItem = SwipeMenuItem(applicationContext)
            // set item background
            openItem.background = ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE))
            // set item width
            openItem.width = GlideImageUtil.dp2px(this, 80)
            // set item title
            openItem.title = "设为默认"
            // set item title fontsize
            openItem.titleSize = 16
            // set item title font color
            openItem.titleColor = Color.WHITE
            // add to menu
            menu.addMenuItem(openItem)
            // create "删除" item
            val deleteItem = SwipeMenuItem(applicationContext)
            // set item background
            deleteItem.background = ColorDrawable(Color.rgb(0xFF, 0x37, 0x00))
            // set item width
            deleteItem.width = GlideImageUtil.dp2px(this, 50)
            // set item title
            deleteItem.title = "删除"
            // set item title fontsize
            deleteItem.titleSize = 16
            // set item title font color
            deleteItem.titleColor = Color.WHITE
            // add to menu
            menu.addMenuItem(deleteItem)
        }

        // set creator
        findViewById<SwipeMenuListView>(R.id.aamSmlvAddress).setMenuCreator(creator)

        // step 2. listener item click event
        findViewById<SwipeMenuListView>(R.id.aamSmlvAddress).setOnMenuItemClickListener(object :
            SwipeMenuListView.OnMenuItemClickListener {
            // index follows the order in which the creator added items, so 0 is set default and 1
            // is delete; a row whose fid is null triggers no request.
            override fun onMenuItemClick(position: Int, menu: SwipeMenu, index: Int): Boolean {
                positionID = position
                when (index) {
                    0 -> // set as default
                        datas[position].fid?.let { mPresenter?.setDefalut(it) }
                    1 -> // delete
                        datas[position].fid?.let { mPresenter?.delAddress(it) }
                }
                // false : close the menu; true : not close the menu
                return false
            }
        })
        // The adapter is attached while datas is still empty; rows appear once getAddressList
        // answers and the presenter calls refreshList.
        findViewById<SwipeMenuListView>(R.id.aamSmlvAddress).adapter = mAdapter
        mPresenter?.getAddressList()
    }

    override fun createPresenter() {
        mPresenter = AddressManagePresenterImpl()
    }

    /**
     * Holds the row position of the most recent swipe-menu click.
     */
    var positionID = -1

    private val datas: MutableList<AddressBean> = mutableListOf()

    /**
     * Built during property initialization with this activity as the context, which the adapter
     * later casts to Activity; datas must be declared above this line so it is already initialized
     * when passed in.
     */
    private val mAdapter = AddressManageListAdapter(this, datas)

    /**
     * Clears and refills the shared list rather than replacing it, because the adapter keeps a
     * reference to the original object; an empty result hides the list view.
     */
    override fun refreshList(mutableList: MutableList<AddressBean>) {
        this.datas.clear()
        this.datas.addAll(sort(mutableList))
        mAdapter.notifyDataSetChanged()
        if (this.datas.size <= 0) {
            findViewById<SwipeMenuListView>(R.id.aamSmlvAddress).visibility = View.GONE
        } else {
            findViewById<SwipeMenuListView>(R.id.aamSmlvAddress).visibility = View.VISIBLE
        }
    }

    /**
     * Walks backwards from the end to find the last entry with fdefault == 1, puts it first, then
     * appends every entry whose fdefault is not 1 in its original order; for example [A(0), B(1),
     * C(0)] becomes [B, A, C], and an empty input gives an empty list.
     */
    private fun sort(addressList: MutableList<AddressBean>): Collection<AddressBean> {
        val addressList2: MutableList<AddressBean> = mutableListOf()
        var dAddress: AddressBean? = null
        var nAddressList: MutableList<AddressBean>? = null
        val listIterator: ListIterator<AddressBean> = addressList.listIterator(addressList.size)
        while (listIterator.hasPrevious()) {
            val address = listIterator.previous()
            if (address.fdefault == 1) {
                dAddress = address
                break
            }
        }

        nAddressList = addressList.filter { it.fdefault != 1 }.toMutableList()

        if (dAddress != null) {
            addressList2.add(dAddress)
        }
        addressList2.addAll(nAddressList)
        return addressList2
    }

    /**
     * Any result for request code 1 reloads the list, whatever the resultCode, so returning from
     * the add or edit screen without saving also refreshes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> mPresenter?.getAddressList()
        }
    }
}
