/*
 * Shows a list of banks from the presenter and returns the tapped bank's name and code to the
 * screen that opened it. initEventAndData creates the empty list and layout manager, then calls
 * getBank. setBankCard replaces the list's contents and calls initAdapter. onItemOnClick puts the
 * extras fbankName and fcmBankCode into a RESULT_OK intent and finishes, and AddCardActivity reads
 * them in onActivityResult.
 */
package com.example.djkg.me.balance

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.BankCardBean
import com.example.djkg.me.integral.AddCardAdapter
import com.example.djkg.util.MDLinearRvDividerDecoration

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_add_card_choose.*

class AddCardChooseActivity : BaseActivity<AddCardChoosePresenterImp>(), BaseContract.BankCardView, AddCardAdapter.OnItemClickListener {

    // The list is cleared and refilled in place so an adapter already holding it sees the new
    // rows; this needs bankCards created by initEventAndData first, otherwise nothing is added and
    // initAdapter throws.
    override fun setBankCard(bankCards1: java.util.ArrayList<BankCardBean>) {
        bankCards?.apply {
            clear()
        }
        bankCards?.addAll(bankCards1)
        initAdapter()
    }

    override fun onItemOnClick(fbankName: String, fcmBankCode: String) {

        val intent = Intent()
        intent.putExtra("fbankName", fbankName)
        intent.putExtra("fcmBankCode", fcmBankCode)
        setResult(Activity.RESULT_OK, intent);
        finish()

    }

    override fun getLayout(): Int {
        return R.layout.activity_add_card_choose
    }

    override fun initEventAndData() {
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        shlTvTitle.text = "选择卡类型"
        bankCards = ArrayList()
        mPresenter?.apply {
            this.getBank()
        }
    }

    override fun createPresenter() {
        setMPresenter(AddCardChoosePresenterImp())
    }

    private var mAdapter: AddCardAdapter? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var bankCards: ArrayList<BankCardBean>? = null
    // The first call attaches the adapter, layout manager and divider. Later calls only notify, so
    // the divider decoration is not added twice.
    fun initAdapter() {
        if (mAdapter != null) {
            mAdapter?.apply {
                this.notifyDataSetChanged()
            }
        } else {
            mAdapter = AddCardAdapter(bankCards ?: throw  NullPointerException(), this)

            aaccRecycler.setAdapter(mAdapter)
            aaccRecycler.setLayoutManager(mLayoutManager)
            aaccRecycler?.addItemDecoration(MDLinearRvDividerDecoration(this, LinearLayoutManager.VERTICAL))

            aaccRecycler.scrollToPosition(0)
        }
    }
}
