/*
 * Shows group-buy products filtered by a flute type and a purchase category, and reloads them
 * through the presenter's getGroupList with the current ffluteType and fisLimit whenever a filter,
 * a pull-to-refresh or a 10010 activity result fires. The horizontal type strip sets ffluteType,
 * and the three radio buttons share one listener that sets fisLimit. When the presenter calls back
 * refreshGroupList, the list is replaced, countdown timestamps are derived for each item, and the
 * offset between server time and device clock is saved. A scroll listener tracks the first visible
 * row to toggle the back-to-top control, and onResume asks for the cart count only when a user id
 * is stored.
 */
package com.example.djkg.index.groupbuy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.RadioButton
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.main.MainActivity
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.GetResourcesUtil
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.widget.GroupMenu
import com.example.djkg.widget.HorizontalListView
import com.example.djkg.widget.xlistview.XListView
import kotlinx.android.synthetic.main.activity_group_purchase.*
import java.math.BigDecimal

/**
* 团购
*/
class GroupPurchaseActivity : BaseActivity<GroupPurchasePresenterImpl>(),BaseContract.CroupPurchaseACView, XListView.IXListViewListener{


    /**
     * Created on the first menu tap and reused afterwards.
     */
    var menu : GroupMenu? = null
    private val typeList = arrayOf("BC瓦","BE瓦","单C瓦","单B瓦","单E瓦","EBC瓦")
    /**
     * Index i holds the checked state of typeList[i]; both arrays are handed to the type adapter.
     */
    private val typeCheckList = arrayOf(false,false,false,false,false,false)
    private val typeAdapter = GroupPurchaseTypeHlvAdapter(this,typeList,typeCheckList)

    private val productList = ArrayList<GroupGoodBean>()

    /**
     * The adapter wraps productList itself, so refreshGroupList refills this list in place and
     * then notifies.
     */
    private val productAdapter = ProductAdapter(this,productList)
    /**
     * "0" means all flute types; otherwise it is the tapped position plus one, e.g. tapping "单C瓦"
     * at position 2 gives "3".
     */
    private var ffluteType = "0"
    /**
     * -1 for all types, 1 for the limit button, 2 for the boom button.
     */
    private var fisLimit = -1
    private var isReFlash = false

    override fun getLayout(): Int {
        return R.layout.activity_group_purchase
    }

    override fun initEventAndData() {

        agpHlvGroup.adapter = typeAdapter
        agpLvProduct.adapter = productAdapter
        // All three start gray; the when below turns the selected one to appBg.
        agpRbAllType.setTextColor(GetResourcesUtil.getColor(this,R.color.text_gray))
        agpRbLimit.setTextColor(GetResourcesUtil.getColor(this,R.color.text_gray))
        agpRbBoom.setTextColor(GetResourcesUtil.getColor(this,R.color.text_gray))
        // pType picks the starting tab. The checked-change listeners are attached further down, so
        // performClick here only checks the button, and the colour and the request are done by
        // hand. Any other value sends no request.
        when(intent.getIntExtra("pType", -1)){
            -1,0 -> {
                fisLimit = -1
                mPresenter?.getGroupList("",ffluteType,fisLimit)
                agpRbAllType.setTextColor(GetResourcesUtil.getColor(this,R.color.appBg))
            }
            1 -> {
                agpRbLimit.performClick()
                agpRbLimit.setTextColor(GetResourcesUtil.getColor(this,R.color.appBg))
                fisLimit = 1
                mPresenter?.getGroupList("",ffluteType,fisLimit)
            }
            2 -> {
                agpRbBoom.performClick()
                agpRbBoom.setTextColor(GetResourcesUtil.getColor(this,R.color.appBg))
                fisLimit = 2
                mPresenter?.getGroupList("",ffluteType,fisLimit)
            }
            else ->{

            }
        }

        agpLvProduct.setOnScrollListener(onScrollListener)

        // Only pull-to-refresh is on; pulling up to load more is disabled.
        agpLvProduct.setPullLoadEnable(false)
        agpLvProduct.setPullRefreshEnable(true)
        agpLvProduct.setXListViewListener(this)

        apgIVGoTop.setOnClickListener {
            agpLcartTop.visibility = View.GONE
            agpLvProduct.setSelection(0)
        }
        apgBtnMenu.setOnClickListener {
            if ( menu == null){
                menu =  GroupMenu(this)
            }
            // Skips show while the menu is already open.
            if (!menu!!.isShowing){
                menu?.show(apgBtnMenu)
            }
        }

        // Only the flute filter changes here; the current fisLimit is kept.
        agpHlvGroup.setOnItemClickListener { parent, view, position, id ->
            ffluteType = (position+1).toString()
            agpTvAllFlute.setTextColor(GetResourcesUtil.getColor(this,R.color.text_gray))
            typeAdapter.setCheckItem(position)
            mPresenter?.getGroupList("",ffluteType,fisLimit)
        }
        agpTvAllFlute.setOnClickListener {
            ffluteType = "0"
            agpTvAllFlute.setTextColor(GetResourcesUtil.getColor(this,R.color.appBg))
            typeAdapter.setAllUnCheck()
            mPresenter?.getGroupList("",ffluteType,fisLimit)
        }
        // One listener serves all three buttons and tells them apart by view id.
        agpRbAllType.setOnCheckedChangeListener(ofcl)
        agpRbBoom.setOnCheckedChangeListener(ofcl)
        agpRbLimit.setOnCheckedChangeListener(ofcl)

        apgBtnShopChart.setOnClickListener {
            // An empty stored userId counts as logged out and opens the login screen; otherwise
            // MainActivity opens with state 2.
            if ("" == SharedPreferencesManager.getInstance().getData(this,"user","userId")){
                openActivity(LoginAcitvity::class.java)
            }else{
                val bundle = Bundle()
                bundle.putInt("state",2)
                openActivity(MainActivity::class.java,bundle)
            }
        }
    }

    override fun setShopCartCount(count: Int) {
        // A zero count hides the badge instead of showing "0".
        if (count==0){
            agpTvShopCartCountHead.visibility = View.GONE
        }else{
            agpTvShopCartCountHead.visibility = View.VISIBLE
            agpTvShopCartCountHead.text = count.toString()
        }

    }
    var ofcl : CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener{
        // In a radio group this fires for the button being unchecked and for the one being
        // checked. Only the checked one sends a request, so each switch fetches once.
        override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
            val rb : RadioButton = p0 as RadioButton
            if (isChecked){
                rb.setTextColor(GetResourcesUtil.getColor(this@GroupPurchaseActivity,R.color.appBg))
                when(rb.id){
                    R.id.agpRbAllType -> {
                        fisLimit = -1
                    }
                    R.id.agpRbLimit -> {
                        fisLimit = 1
                    }
                    R.id.agpRbBoom -> {
                        fisLimit = 2
                    }
                }
                mPresenter?.getGroupList("",ffluteType,fisLimit)
            }else{
                rb.setTextColor(GetResourcesUtil.getColor(this@GroupPurchaseActivity,R.color.text_gray))
            }
        }
    }

    override fun refreshGroupList(datas: MutableList<GroupGoodBean>) {
        // Ends the refresh spinner before the new data is shown.
        stopLoading()
        productList.clear()
        productList.addAll(datas)
        if (productList.size>0){
            agpLvProduct.visibility = View.VISIBLE
            agpRlNoLoadMore.visibility = View.VISIBLE
            agpLlNoProduct.visibility = View.GONE
            // Offset of server time from the device clock, e.g. server 1,000,500 and device
            // 1,000,000 store 500 ms. It is saved only when the list is non-empty.
            val custTime = productList[0].systimeLong - System.currentTimeMillis()
            SharedPreferencesManager.getInstance().putLongData(this@GroupPurchaseActivity,"systemtime","custTime",custTime)
        }else{
            agpLvProduct.visibility = View.GONE
            agpRlNoLoadMore.visibility = View.GONE
            agpLlNoProduct.visibility = View.VISIBLE
        }

        // hours before the start time, converted to milliseconds
        for (bean in datas){
            // E.g. fcutdowntime 2 with fstarttimeLong 10,000,000 gives 10,000,000 − 7,200,000 =
            // 2,800,000. The beans are the same objects held in productList, so the adapter sees
            // these values after the notify below.
            bean.fcutdowntimeLong = bean.fstarttimeLong - (BigDecimal(bean.fcutdowntime).multiply(BigDecimal(3600*1000))).toLong()
            bean.faheadtimeLong = bean.fstarttimeLong - (BigDecimal(bean.faheadtime).multiply(BigDecimal(3600*1000))).toLong()
        }
        productAdapter.notifyDataSetChanged()
        if (productList.size > 0){
            // Measures only the first row and treats every row as that height. E.g. rows of 300 px
            // × 8 = 2400 exceed a 1920 px screen minus 112 dp, so the no-more footer text is
            // shown.
            val listItem = productAdapter.getView(0, null, agpLvProduct)
            listItem.measure(0,0)
            val ph = listItem.measuredHeight
            val lvHeight : Int = ph*(productList.size)
            if (lvHeight > (resources.displayMetrics.heightPixels - DensityUtil.dip2px(this,112f))){
                agpTvNoLoadMore.visibility = View.VISIBLE
            }else{
                agpTvNoLoadMore.visibility = View.GONE
            }
        }
    }

    var onScrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        // Index of the first visible row, updated by onScroll.
        var posion = 0
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            if (posion == 0){
                agpLcartTop.visibility = View.GONE
            }
            // The back-to-top control appears only past row 2 and not while flinging.
            if (posion>2){
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING){
                    agpLcartTop.visibility = View.VISIBLE
                }
            }

        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            posion = firstVisibleItem
        }
    }

    override fun createPresenter() {
        mPresenter = GroupPurchasePresenterImpl()
    }

    /**
     * Refresh and load-more both refetch with the current filters.
     */
    override fun onRefresh() {
        isReFlash  = true
        mPresenter?.getGroupList("",ffluteType,fisLimit)
    }

    override fun onLoadMore() {
        isReFlash = false
        mPresenter?.getGroupList("",ffluteType,fisLimit)
    }

    /**
    * 停止刷新
    */
    fun stopLoading() {

        // Ends both the load-more and the refresh animations.
        if (agpLvProduct != null) {
            agpLvProduct?.stopLoadMore()
        }

        if (agpLvProduct != null) {
            agpLvProduct?.stopRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // The cart count is fetched only for a logged-in user, matching the login check on the
        // cart button.
        if ("" != SharedPreferencesManager.getInstance().getData(this,"user","userId")){
            mPresenter?.getShopCartCount()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 10010 reloads the list, whatever the requestCode.
        when(resultCode){
            10010 ->{
                mPresenter?.getGroupList("",ffluteType,fisLimit)
            }
        }
    }
}
