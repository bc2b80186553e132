/*
 * Shows the user's sub-accounts in a RecyclerView and routes to the add and edit screens. On start
 * it asks SActPresenterImpl for the list. setList copies the result into subUserDatas, which the
 * adapter shares, and initAdapter either builds the adapter or just notifies it. Deleting goes
 * through a confirm dialog, and returning from a child screen with RESULT_OK reloads the list.
 */
package com.example.djkg.me.suaaccount

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.User
import com.example.djkg.shopcart.fragment.SubAccountAdapter
import com.example.djkg.util.MDLinearRvDividerDecoration
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import kotlinx.android.synthetic.main.activity_subaccount_layout.*

class SubAccountActivity : BaseActivity<SActPresenterImpl>(), BaseContract.SubAccountView,
        SubAccountAdapter.OnItemClickListener {
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var subUserDatas: MutableList<User>? = ArrayList()
    override fun setList(users: ArrayList<User>) {
        // An empty result leaves the visibility as it was; nothing here hides the list.
        if (users.size > 0) {
            aslRecycler.visibility = View.VISIBLE
        }
        // Clears and refills the same list object instead of replacing it, because the adapter
        // holds this reference.
        subUserDatas?.clear()
        subUserDatas?.addAll(users)
        initAdapter()
    }


    override fun getLayout(): Int = R.layout.activity_subaccount_layout

    override fun onItemDelete(id: String) {

        showDialog("是否删除", object : OnConfirmListener {
            override fun confirm() {
                // Runs only on confirm; on success the presenter reloads the list itself.
                mPresenter?.delete(id)
            }

        })

    }

    override fun onItemClick(position: Int) {
        var bundle = Bundle()
        // Passes the tapped User under the "data" key; position comes from the adapter and indexes
        // this same list.
        bundle.putSerializable("data", subUserDatas?.get(position))
        openActivity(SubAccountEditActivity::class.java, bundle, 10001)
    }

    private var mAdapter: SubAccountAdapter? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so returning from either 10001 or 10002 with RESULT_OK
        // triggers a reload.
        if (resultCode == RESULT_OK) {
            mPresenter?.getList()

        }
    }

    override fun initEventAndData() {
        // Created before the first getList, so it is ready when initAdapter attaches it.
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        shlTvTitle.text = "子账号管理"
        shlBtnAdd.setOnClickListener {
            openActivity(SubAccountAddActivity::class.java, Bundle(), 10002)
        }
        mPresenter?.getList()

    }

    override fun createPresenter() {
        mPresenter = SActPresenterImpl()
    }

    fun initAdapter() {

        // After the first build only a refresh is needed; running the setup below again would
        // stack another divider decoration on each reload.
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
            return
        }
        mAdapter = SubAccountAdapter(subUserDatas!!, this)

        aslRecycler.adapter = mAdapter
        aslRecycler.layoutManager = mLayoutManager
        aslRecycler.itemAnimator = DefaultItemAnimator()
        aslRecycler.addItemDecoration(MDLinearRvDividerDecoration(mContext, LinearLayoutManager.VERTICAL))
    }


}
