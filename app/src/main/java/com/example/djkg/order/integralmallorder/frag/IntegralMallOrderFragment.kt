/*
 * Hosts the points-mall order screen: a title bar that swaps with a search bar, and a ViewPager of
 * five IntegralMallOrderAllFragment tabs linked to a TabLayout. Each tab gets a status code, and
 * only the first is flagged to load when it is created. Selecting a page calls that tab's
 * onRefresh. Pressing Enter in the search field runs search on the visible tab and copies the term
 * into every tab's goodName, so the other tabs filter by it when they next refresh. Cancelling
 * clears the term on all tabs.
 */
package com.example.djkg.order.integralmallorder.frag

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.order.fragment.TabMenuAdapter
import com.example.djkg.widget.ClearEditTextView

class IntegralMallOrderFragment : BaseFragment<IntegralMallOrderPreImpl>(), BaseContract.IntegralMallOrderFrgView, View.OnClickListener{

    private var tl: TabLayout? = null
    private var tlContent: ViewPager? = null
    private var ivBack: Button?= null
    private var rlTitleBar: RelativeLayout?= null
    private var ivSearchOutput: ImageView?= null
    private var llSearch: LinearLayout?= null
    private var etSearch: ClearEditTextView?= null
    private var tvCancle: TextView?= null
    /**
     * List index equals tab position; the entries are filled in order in initEventAndData and cast
     * back to IntegralMallOrderAllFragment on use.
     */
    private var listFragment = ArrayList<Fragment>()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack->activity!!.finish()
            R.id.ivSearchOutput->{
                llSearch?.visibility = View.VISIBLE
                rlTitleBar?.visibility = View.GONE
            }
            // Hides the search bar and empties goodName on every tab, so later refreshes use
            // pageNo1 with no filter; the visible list is not reloaded here.
            R.id.tvCancle->{
                llSearch?.visibility = View.GONE
                rlTitleBar?.visibility = View.VISIBLE
                etSearch?.setText("")
                // The bound 5 matches the number of tabs built from listTitle.
                for (i in 0 until 5) {
                    (listFragment[i]as IntegralMallOrderAllFragment).goodName = ""
                }
            }
        }

    }

    override fun getLayout(): Int {
        return R.layout.fragment_integral_mall_order
    }

    override fun initEventAndData() {
        rlTitleBar = rootView?.findViewById(R.id.rlTitleBar)as RelativeLayout?
        ivBack = rootView?.findViewById(R.id.ivBack)as Button?
        llSearch = rootView?.findViewById(R.id.llSearch)as LinearLayout?
        ivSearchOutput = rootView?.findViewById(R.id.ivSearchOutput)as ImageView?
        tvCancle = rootView?.findViewById(R.id.tvCancle)as TextView?
        tl = rootView?.findViewById(R.id.tl)as TabLayout?
        tlContent = rootView?.findViewById(R.id.tlContent)as ViewPager?
        etSearch = rootView?.findViewById(R.id.etSearch)as ClearEditTextView?

        ivBack?.setOnClickListener(this)
        ivSearchOutput?.setOnClickListener(this)
        tvCancle?.setOnClickListener(this)

        // The support ViewPager treats a limit below 1 as 1, so neighbouring tabs are still kept
        // alive.
        tlContent?.offscreenPageLimit = 0
        // Only an Enter key-down is handled and consumed by returning true; every other key event
        // returns false and is passed on.
        etSearch?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event != null && event?.action == KeyEvent.ACTION_DOWN) {
                (listFragment[tlContent!!.currentItem]as IntegralMallOrderAllFragment).search(etSearch?.text.toString().trim(), tlContent!!.currentItem)
                // search has already stored the term on the current tab; this loop gives the same
                // term to all five tabs.
                for (i in 0 until 5) {
                    (listFragment[i]as IntegralMallOrderAllFragment).goodName = etSearch?.text.toString().trim()
                }
                // Hides the soft keyboard after the search is sent.
                val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE)as InputMethodManager
                imm.hideSoftInputFromWindow(etSearch!!.windowToken, 0)
                return@setOnKeyListener true
            }
            false
        }

        var listTitle: MutableList<String> = ArrayList()
        listTitle.add("全部")
        listTitle.add("待发货")
        listTitle.add("待签收")
        listTitle.add("已完成")
        listTitle.add("已取消")
        // Status mapping: tabs 0 and 1 use 0 and 1, and tabs 2, 3 and 4 use i + 1, giving 3, 4 and
        // 5. The last tab therefore gets 5, which is the status that disables item clicks in the
        // child.
        for (i in 0 until listTitle.size) {
            val orderSubFragment = IntegralMallOrderAllFragment()
            if (i >= 2) {
                orderSubFragment.current = i + 1
            } else {
                orderSubFragment.current = i
            }
            // Only the first tab fetches on creation; the others fetch when they are selected
            // through onPageSelected.
            if (i == 0) {
                orderSubFragment.load = 1
            }
            listFragment.add(orderSubFragment)
        }
        val tabAdapter = TabMenuAdapter(childFragmentManager, listFragment, listTitle)
        tlContent?.setAdapter(tabAdapter)
        tl?.setTabMode(TabLayout.MODE_FIXED)
        tl?.setupWithViewPager(tlContent)
        tlContent?.setOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Every selection reloads page 1 of the selected tab, whether or not it was loaded
            // before.
            override fun onPageSelected(position: Int) {
                (listFragment[position] as IntegralMallOrderAllFragment).onRefresh()
            }

        })
    }

    override fun createPresenter() {
    mPresenter = IntegralMallOrderPreImpl()
    }

    /**
     * Switches to the first tab and scrolls its list to the top; if another tab was showing,
     * onPageSelected also refreshes the first tab.
     */
    fun scrollTop() {
        tlContent?.setCurrentItem(0)
        (listFragment[0] as IntegralMallOrderAllFragment).refresh()
    }
}
