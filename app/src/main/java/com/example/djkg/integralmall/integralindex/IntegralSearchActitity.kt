/*
 * Runs the points-mall search screen: a keyboard listener shows aisR1 while the soft keyboard is
 * up, and the search field's editor action opens IntegralListActitity with the typed keyword. On
 * start it asks the presenter for the category list, which comes back through setView. setView
 * builds a vertical column of category tabs with divider lines. Tapping a tab moves the highlight
 * and refills the shared classifyBeans list with that category's children. initAdapter then shows
 * the change, and classifyBeans is mutated in place because the adapter is built over that same
 * list.
 */
package com.example.djkg.integralmall.integralindex

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.ClassifyBeans
import com.example.djkg.me.integral.IntegralSearchPresenterImpl
import com.example.djkg.shopcart.fragment.IntegralSearchAdapter
import com.example.djkg.util.DensityUtil
import kotlinx.android.synthetic.main.activity_integral_search.*

class IntegralSearchActitity : BaseActivity<IntegralSearchPresenterImpl>(),
        BaseContract.IntegralIndexSearchFrgView {

    var mAdapter: IntegralSearchAdapter? = null
    // Backing list given to the adapter; it is cleared and refilled, never replaced, so the
    // existing adapter keeps seeing current data.
    var classifyBeans: ArrayList<ClassifyBeans.ClassifyBean>? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    // Index of the highlighted category tab; 0 matches the tab that setView preselects.
    var tag: Int = 0
    override fun getLayout(): Int = R.layout.activity_integral_search

    override fun initEventAndData() {
        setStatusBarDark()
        val softKeyboardStateHelper = KeyboardChangeListener(this)
        softKeyboardStateHelper.setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                if (isShow) {
                    aisR1.visibility = View.VISIBLE
                } else {
                    aisR1.visibility = View.GONE
                }
            }
        })

        as_tv_seach.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Reacts to the IME send action or to any key event carrying Enter; a blank or
                // whitespace-only keyword only shows a toast.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    val contentkeyword = as_tv_seach.text.toString().trim()
                    if (contentkeyword.isBlank()) {
                        showToast("还没有输入哦~")
                    } else {
                        openActivity(IntegralListActitity::class.java, Bundle().apply {
                            putString("type", "search")
                            putString("goodName", contentkeyword)
                        })
                    }
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                return false
            }
        })
        // Created before the request so setView has a list to fill; the null-safe calls there
        // would otherwise skip silently.
        classifyBeans = ArrayList()
        mPresenter?.getSearchList()
        // Only attached to the RecyclerView when initAdapter first builds the adapter.
        mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
    }

    override fun setView(classIfY: ClassifyBeans) {
        // Runs over indices 0 to size-1, so an empty list adds no tabs and initAdapter still runs
        // with an empty list; a null classifyList throws on the non-null assertion.
        for (i in 0..classIfY.classifyList?.size!! - 1) {
            val llp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this@IntegralSearchActitity, 50f))
            val lineParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this@IntegralSearchActitity, 1f))
            val line = View(this@IntegralSearchActitity)
            val textView = TextView(this@IntegralSearchActitity)
            // category tabs get ids offset by 500 so the selected one can be found again by its index
            textView.id = i + 500
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // The first category starts selected, so its children fill the list before any tap.
            if (i == 0) {
                classifyBeans?.addAll(classIfY.classifyList?.get(0)?.children!!)
                textView.setTextColor(resources.getColor(R.color.appBg))
                textView.setBackgroundColor(resources.getColor(R.color.bg))
            } else {
                textView.setTextColor(resources.getColor(R.color.text_gray))
            }
            textView.layoutParams = llp
            textView.gravity = Gravity.CENTER
            textView.text = classIfY.classifyList?.get(i)?.catName
            line.setBackgroundColor(resources.getColor(R.color.line))
            line.layoutParams = lineParams
            aisTypeLayout.addView(textView)
            aisTypeLayout.addView(line)
            // Copies the loop index so each click listener keeps its own tab's position.
            var position = i
            textView.setOnClickListener {
                // Finds the previously selected tab by the same offset; for example, tag 2 looks
                // up id 502 and resets it to gray on white.
                val mTextView = findViewById<TextView>(tag + 500)
                mTextView.setTextColor(resources.getColor(R.color.text_gray))
                mTextView.setBackgroundColor(resources.getColor(R.color.white))
                textView.setTextColor(resources.getColor(R.color.appBg))
                textView.setBackgroundColor(resources.getColor(R.color.bg))
                classifyBeans?.clear()
                classifyBeans?.addAll(classIfY.classifyList?.get(position)?.children!!)

                tag = position
                initAdapter()
            }
        }
        initAdapter()
    }

    override fun createPresenter() {
        setMPresenter(IntegralSearchPresenterImpl())

    }


    // The first call creates the adapter over classifyBeans; later calls only notify, since the
    // list object never changes.
    fun initAdapter() {
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()

        } else {
            mAdapter = IntegralSearchAdapter(classifyBeans!!, mContext!!)
            aisRecycler?.setAdapter(mAdapter)
            aisRecycler?.setLayoutManager(mLayoutManager)
        }
    }
}
