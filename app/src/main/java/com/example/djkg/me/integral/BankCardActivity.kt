/*
 * Shows the user's bank cards and switches between a normal mode and a delete mode where one card
 * can be picked. The presenter loads cards through getBankCard and returns them in setBankCard,
 * which refills the one bankCards list that the adapter also holds. Picking a card in the adapter
 * reports its ids through onItemOnClick, and the delete button sends them to the presenter. Coming
 * back from the add-card screen reloads the list.
 */
package com.example.djkg.me.integral

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.BankCardBean
import com.example.djkg.me.balance.AddCardActivity

/**
 * @银行卡列表
 */
class BankCardActivity : BaseActivity<BankCardPresenterImpl>() ,BaseContract.BankCardView,BankCardListAdapter.OnItemClickListener {
    /**
     * The same instance is given to the adapter, so it is refilled in place and never replaced,
     * keeping the adapter's reference valid.
     */
    var bankCards: ArrayList<BankCardBean>?= null //银行卡列表
    private var mAdapter : BankCardListAdapter? = null
    private var mLayoutManager:RecyclerView.LayoutManager?=null
    var type = 0// 0 默认状态 1 选中删除状态
    /**
     * An empty fbindId means no card is picked, and delete then only shows a toast.
     */
    var fbindId = ""
    var bindPayerId = ""

    override fun getLayout(): Int = R.layout.activity_bank_card

    override fun initEventAndData() {
        mLayoutManager= LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        findViewById<TextView>(R.id.shlTvTitle).text = "银行卡管理"
        findViewById<Button>(R.id.shlBtnAdd).text = "管理"
        // Created before the first load so setBankCard has a list to fill and initAdapter's !!
        // succeeds.
        bankCards = ArrayList()
        mPresenter?.getBankCard()

        findViewById<Button>(R.id.shlBtnAdd).setOnClickListener {
            // Mode switching needs at least one loaded card; with none, only a toast is shown.
            if (bankCards != null && bankCards?.size!!>0) {
                if (type == 0) {
                    type = 1
                    findViewById<Button>(R.id.shlBtnAdd).text = "取消"
                    findViewById<Button>(R.id.abcDelete).visibility = View.VISIBLE
                    // setClick(true) turns on tapping in the adapter and clears every card's
                    // selection flag.
                    mAdapter?.setClick(true)
                    findViewById<RelativeLayout>(R.id.abcAddCard).visibility = View.GONE
                } else {
                    type = 0
                    // Leaving delete mode drops the picked ids so a later delete cannot use an old
                    // pick.
                    fbindId = ""
                    bindPayerId = ""
                    findViewById<Button>(R.id.shlBtnAdd).text = "管理"
                    findViewById<Button>(R.id.abcDelete).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.abcAddCard).visibility = View.VISIBLE
                    mAdapter?.setClick(false)
                }
            } else {
                showCustomToast("请先添加银行卡")
            }
        }
    }

    override fun createPresenter() {
        setMPresenter(BankCardPresenterImpl())
    }

    /**
     *  设置银行卡列表
     */
    override fun setBankCard(bankCards1: ArrayList<BankCardBean>) {
        this.bankCards?.clear()
        this.bankCards?.addAll(bankCards1)
        //没有银行卡  删除之后状态默认
        if (this.bankCards != null && this.bankCards?.size == 0) {
            type = 0
            findViewById<Button>(R.id.shlBtnAdd).text = "管理"
            findViewById<Button>(R.id.abcDelete).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.abcAddCard).visibility = View.VISIBLE
            mAdapter?.setClick(false)
        }
        // Every reload clears the picked ids, so each delete needs a fresh pick.
        fbindId = ""
        bindPayerId = ""
        // The first load builds the adapter, and later loads only redraw it.
        initAdapter()
    }

    fun onClick(view: View){
                when(view.id){
                    R.id.abcAddCard -> { //添加银行卡
                        // Any result from this screen ends in onActivityResult, which reloads the
                        // list.
                        openActivity(AddCardActivity::class.java, Bundle() , 10086)
                    }
                    R.id.abcDelete -> { //删除
                        if (fbindId.length == 0) {
                            showToast("请选择银行卡")
                        } else {
                            // The bank code argument is always the fixed value "CMB".
                            mPresenter?.deleteBankCard(fbindId, bindPayerId ,"CMB")
                        }
                    }
                }
            }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads for every request and result code, including a cancelled add.
        mPresenter?.getBankCard()
    }

    /**
     *  初始化适配器
     */
    fun initAdapter() {
        if (mAdapter != null) {
            // The list was changed in place, so a redraw is all that is needed.
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter =BankCardListAdapter(bankCards!!, this)
            findViewById<RecyclerView>(R.id.abcRecycler).adapter=mAdapter
            findViewById<RecyclerView>(R.id.abcRecycler).layoutManager=mLayoutManager
            findViewById<RecyclerView>(R.id.abcRecycler).itemAnimator=DefaultItemAnimator()
        }
    }

    /**
     * The adapter sends empty strings when a card is unpicked, which turns the delete button back
     * into a "select a card" toast.
     */
    override fun onItemOnClick(fbindId1: String, bindPayerId1: String) {
        this.fbindId =fbindId1
        this.bindPayerId = bindPayerId1
    }
}
