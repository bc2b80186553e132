/*
 * Hosts a set of tab fragments in one container and switches between them from a bottom panel, a
 * fragment callback or a launch extra. Each switch starts a fresh transaction in setTabSelection.
 * It hides the fragment of the current tag, shows or adds the fragment of the new tag, and commits
 * only when something changed. Fragments are looked up by tag first and made by newInstance only
 * when missing, so revisited tabs keep their state. The current and previous tags are saved in the
 * instance state and used to rebuild the selection after recreation.
 */
package com.example.djkg.integralmall

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.util.Log

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.bean.VersionBean
import com.example.djkg.integralmall.integralindex.IntegralIndexFragment
import com.example.djkg.integralmall.integralmyintegral.IntegralFragment
import com.example.djkg.main.MainPresenterImpl
import com.example.djkg.me.balance.MyBalanceFragment
import com.example.djkg.order.integralmallorder.frag.IntegralMallOrderFragment
import com.example.djkg.util.Constant
import com.example.djkg.widget.BottomControlPanel

class IntegralMainActivity: BaseActivity<MainPresenterImpl>(), BaseContract.MainAcView, BottomControlPanel.BottomPanelCallback, IntegralFragment.OnItemClickListener  {
    private var bottomPanel: BottomControlPanel? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * Pending transaction shared by the attach, hide and commit helpers; commitTransactions sets
     * it back to null after committing.
     */
    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * Tag of the visible tab; an empty string means none is shown yet, so switchFragment skips the
     * hide step.
     */
    var currFragTag: String? = ""
    /**
     * Tag that was current before the last committed switch, saved with the instance state.
     */
    var currFragTag1 = ""

    /**
     * Called by IntegralFragment to jump to the tab whose tag equals type.
     */
    override fun onItemType(type: String) {
        setDefaultFirstFragment1(type, "")
    }

    override fun getLayout(): Int {
        return R.layout.main_layout
    }

    override fun initEventAndData() {
        setStatusBarDark()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragmentManager = supportFragmentManager
        initUI(savedInstanceState)
    }

    override fun createPresenter() {
        setMPresenter(MainPresenterImpl())
    }

    override fun showUpdate(versionBean: VersionBean) {

    }

    override fun updateProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both tags are read back in initUI when the activity is recreated.
        outState.putString("currFragTag", currFragTag)
        outState.putString("currFragTag1", currFragTag1)
    }

    fun initUI(bundle: Bundle?) {
        bottomPanel = findViewById(R.id.bottom_layout)
        if (bottomPanel != null) {
            bottomPanel?.initBottomPanel()
            bottomPanel?.setBottomCallback(this)
        }
        val intent = intent
        val bundle1 = intent.extras
        // The restored tab is the current one, so the next switch hides it.
        if (bundle != null) {
            currFragTag = bundle.getString("currFragTag")
        }
        // A "state" extra in the launch intent takes precedence over any saved tab; with neither,
        // the tab tagged FRAG_INDEX is shown first.
        if (bundle1 != null && bundle1.getString("state") != null) {
            val string = bundle1.getString("state")
            setDefaultFirstFragment1(string, "")
        } else if (bundle != null) {
            val string = bundle.getString("currFragTag")
            val string1 = bundle.getString("currFragTag1")
            setDefaultFirstFragment1(string, string1)
        } else {
            setDefaultFirstFragment(FRAG_INDEX)
        }
    }

    private fun setDefaultFirstFragment1(tag: String, cuufratag: String) {
        // When the target tab already exists, its content is scrolled to the top before it is
        // shown; a fragment not yet created is passed over by the null check.
        if (tag == FRAG_INDEX) {
            val f = fragmentManager?.findFragmentByTag(tag) as IntegralIndexFragment?
            if (f != null) {
                f.scrollTop()
            }
        }
        if (tag == FRAG_INTEGRAL_MALL_ORDER) {
            val f = fragmentManager?.findFragmentByTag(tag) as IntegralMallOrderFragment?
            if (f != null) {
                f.scrollTop()
            }
        }
        setTabSelection(tag)
        // Syncs the panel's checked button with tag, since this path does not start from a panel
        // click.
        bottomPanel?.defaultBtnChecked1(tag)
    }

    private fun setDefaultFirstFragment(tag: String) {
        // Clearing the current tag makes the first switch add the fragment without trying to hide
        // anything.
        currFragTag = ""
        setTabSelection(tag)
        bottomPanel?.defaultBtnChecked()
    }

    private fun commitTransactions(tag: String) {
        // An empty transaction means the target was already added and visible, so the tags stay
        // unchanged. Example: switching from FRAG_INDEX to FRAG_INTEGRAL_MALL_ORDER hides the
        // index fragment and adds the order fragment. currFragTag1 then becomes FRAG_INDEX and
        // currFragTag becomes FRAG_INTEGRAL_MALL_ORDER.
        if (fragmentTransaction != null && !fragmentTransaction!!.isEmpty) {
            // commitAllowingStateLoss lets the commit run even after the state has been saved, at
            // the cost of possibly losing this change on recreation.
            fragmentTransaction?.commitAllowingStateLoss()
            currFragTag1 = currFragTag!!
            currFragTag = tag
            fragmentTransaction = null
        }
    }

    private fun ensureTransaction(): FragmentTransaction {
        // Begins a transaction only when none is pending; the fade transition is set only on a
        // transaction begun here.
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager?.beginTransaction()
            fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        }
        return fragmentTransaction ?: throw  NullPointerException()
    }

    private fun attachFragment(layout: Int, f: Fragment?, tag: String?) {
        if (f != null) {
            // A hidden fragment is shown again; an added and visible one needs no step and leaves
            // the transaction empty.
            if (f.isHidden) {
                ensureTransaction()
                fragmentTransaction?.show(f)
            } else if (!f.isAdded) {
                ensureTransaction()
                fragmentTransaction?.add(layout, f, tag)
            }
        }
    }

    private fun getFragment(tag: String): Fragment? {
        // Reusing the fragment found by tag keeps a tab's state across switches and recreation.
        var fragment = fragmentManager?.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = newInstance(applicationContext, tag)
        }
        return fragment
    }

    private fun detachFragment(f: Fragment?) {
        // Hiding instead of removing keeps the fragment and its view in the manager for the next
        // switch back.
        if (f != null && !f.isHidden) {
            ensureTransaction()
            fragmentTransaction?.hide(f)
        }
    }

    private fun switchFragment(tag: String) {
        // Selecting the tab that is already current does nothing.
        if (!TextUtils.equals(tag, currFragTag)) {
            if (currFragTag != null && currFragTag != "") {
                detachFragment(getFragment(currFragTag!!))
            }
            attachFragment(R.id.fragment_content, getFragment(tag), tag)
            commitTransactions(tag)
        }
    }

    fun setTabSelection(tag: String) {
        // A fresh transaction replaces any uncommitted one left from an earlier switch.
        fragmentTransaction = fragmentManager?.beginTransaction()
        switchFragment(tag)
    }

    // itemId is a bit flag identifying the clicked bottom tab
    override fun onBottomPanelClick(itemId: Int) {
        var tag = ""
        // When several bits are set, the first matching flag in this order wins.
        when {
            itemId and Constant.frag.BTN_FLAG_INDEX != 0 -> tag = FRAG_INDEX
            itemId and Constant.frag.BTN_FLAG_INTEGRAL != 0 -> tag = FRAG_INTEGRAL
            itemId and Constant.frag.BTN_FLAG_ORDER != 0 -> tag = FRAG_INTEGRAL_MALL_ORDER
            itemId and Constant.frag.BTN_FLAG_BALANCE != 0 -> tag = FRAG_BALANCE
        }
        setTabSelection(tag)
    }

    fun newInstance(context: Context, tag: String): BaseFragment<BasePresenter<BaseView>> {
        var baseFragment: BaseFragment<BasePresenter<BaseView>>? = null
        // Each known tag maps to a new fragment of its tab; any other tag throws
        // NullPointerException.
        if (TextUtils.equals(tag, FRAG_INDEX)) {
            baseFragment = IntegralIndexFragment() as BaseFragment<BasePresenter<BaseView>>
        } else if (TextUtils.equals(tag, FRAG_INTEGRAL)) {
            baseFragment = IntegralFragment() as BaseFragment<BasePresenter<BaseView>>
        } else if (TextUtils.equals(tag, FRAG_INTEGRAL_MALL_ORDER)) {
            baseFragment = IntegralMallOrderFragment() as BaseFragment<BasePresenter<BaseView>>
        } else if (TextUtils.equals(tag, FRAG_BALANCE)) {
            baseFragment = MyBalanceFragment() as BaseFragment<BasePresenter<BaseView>>
        }
        Log.i("baseFragment" , "baseFragment" + baseFragment)
        return baseFragment?: throw NullPointerException()
    }

    companion object {
        /**
         * These values serve as fragment tags in the manager, as tab keys passed to the panel and
         * as the tags saved in the instance state.
         */
        private const val FRAG_INDEX = "\u9996\u9875"
        private const val FRAG_INTEGRAL = "\u79ef\u5206"
        private const val FRAG_INTEGRAL_MALL_ORDER = "\u8ba2\u5355"
        private const val FRAG_BALANCE = "\u4f59\u989d"
    }

}
