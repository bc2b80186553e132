/*
 * Builds the points-mall home screen: an image banner, one list showing hot items followed by
 * liked items, and a row of label tabs. initEventAndData finds the views, wires the search buttons
 * and pull-to-refresh, and asks the presenter for images, the hot list, the like list and the
 * tabs. The view callbacks fill the screen: setImageSource feeds the banner and setTab rebuilds
 * the tabs. setHotView and setLikeView each replace their own list, clear mDatas and call
 * initAdapter, which rebuilds mDatas as hots then likes.
 */
package com.example.djkg.integralmall.integralindex

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.bean.IntegralIndexBeans.IntegralIndexBean
import com.example.djkg.bean.IntegralLabelBeans.IntegralLabelBean
import com.example.djkg.index.fragment.FlashShowEntry
import com.example.djkg.index.fragment.IntegralIndexPresenterImpl
import com.example.djkg.index.fragment.SlideAdActivity
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.shopcart.fragment.IntegralIndexAdapter
import com.example.djkg.util.DensityUtil
import com.example.djkg.widget.FullyLinearLayoutManager
import com.example.djkg.widget.slideview.SlideView
import com.example.djkg.widget.slideview.SlideViewListener

class IntegralIndexFragment : BaseFragment<IntegralIndexPresenterImpl>(), BaseContract.IntegralIndexFrgView {

    /**
     * Captured in onAttach; the layout manager, the adapter and every tab TextView are built with
     * it.
     */
    private var mContext: Context? = null
    private var hotRecycler: RecyclerView? = null
    var sildeView: SlideView? = null
    var swipe_refresh: SwipeRefreshLayout? = null
    private var typeBtn: ImageButton? = null
    private lateinit var mLayoutManager: FullyLinearLayoutManager
    /**
     * The combined list the adapter is built with. initAdapter only appends to this same instance
     * and then notifies the adapter, so it is changed in place and never reassigned.
     */
    var mDatas: ArrayList<IntegralIndexBean>? = null
    var mHots: ArrayList<IntegralIndexBean>? = null
    var mLikes: ArrayList<IntegralIndexBean>? = null
    /**
     * Cleared and refilled on every setImageSource call, in the same order as the banner entries.
     */
    val imageUrls: MutableList<String> = ArrayList()
    private var mAdapter: IntegralIndexAdapter? = null
    private var scrollview: NestedScrollView? = null
    var iiSearchBtn: RelativeLayout? = null
    var iiHorlayout: LinearLayout? = null
    var hotlayout: LinearLayout? = null
    override fun getLayout(): Int {
        return R.layout.integral_index
    }

    /**
     * Any message stops the refresh spinner. The refresh worker thread posts here, so the view
     * change runs on the looper this handler was created on rather than on the sleeping thread.
     */
    var handle: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (null != swipe_refresh) {
                swipe_refresh!!.isRefreshing = false
            }
        }
    }

    override fun initEventAndData() {
        mDatas = ArrayList()
        mHots = ArrayList()
        mLikes = ArrayList()
        // Vertical and not reversed.
        mLayoutManager = FullyLinearLayoutManager(mContext, RecyclerView.VERTICAL,false)
        hotRecycler = rootView!!.findViewById(R.id.hot_recycler)
        // The list sits inside a NestedScrollView, so it is kept from taking focus in both modes.
        if (null != hotRecycler) {
            hotRecycler!!.isFocusable = false
        }
        if (null != hotRecycler) {
            hotRecycler!!.isFocusableInTouchMode = false
        }

        swipe_refresh = rootView!!.findViewById(R.id.swipe_refresh)
        typeBtn = rootView!!.findViewById(R.id.typeBtn)
        sildeView = rootView!!.findViewById(R.id.imageView1)
        scrollview = rootView!!.findViewById(R.id.scroll_view)
        iiSearchBtn = rootView!!.findViewById(R.id.iiSearchBtn)
        iiHorlayout = rootView!!.findViewById(R.id.iiHorlayout)

        hotlayout = rootView!!.findViewById(R.id.hotlayout)
        val vto: ViewTreeObserver = sildeView!!.viewTreeObserver
        // Runs after the first layout pass, once the banner's real width is known.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {


            override fun onGlobalLayout() {
                // Removed at once because setting new layout params lays the view out again and
                // would call this listener again.
                sildeView!!.viewTreeObserver
                    .removeGlobalOnLayoutListener(this)
                // Keep the banner at a 15:8 aspect ratio
                val layout = LinearLayout.LayoutParams(
                    sildeView!!.width, (sildeView!!.width / 15 * 8)
                )
                if (null != sildeView) {
                    sildeView!!.layoutParams = layout
                }
            }
        })


        // Both the search bar and the type button open the same search screen.
        iiSearchBtn?.setOnClickListener { openActivity(IntegralSearchActitity::class.java) }
        typeBtn?.setOnClickListener { openActivity(IntegralSearchActitity::class.java) }
        // The four requests are independent; each result arrives through its own view callback.
        mPresenter?.getImage()
        mPresenter?.getHotList()
        mPresenter?.getLikeList()
        mPresenter?.getTabList()
        if (null != swipe_refresh) {
            swipe_refresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    mPresenter?.getImage()
                    mPresenter?.getHotList()
                    mPresenter?.getLikeList()
                    mPresenter?.getTabList()
                    // The spinner is hidden after a fixed 2 seconds, whether or not the four
                    // requests have finished.
                    object : Thread() {
                        override fun run() {
                            try {
                                sleep(2000)
                                handle.sendEmptyMessage(1)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    }.start()
                }
            })
        }
    }

    override fun createPresenter() {
        mPresenter = IntegralIndexPresenterImpl()
    }


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }


    /**
     * The caller must clear mDatas first, or items are added twice. With 3 hots and 2 likes,
     * mDatas holds 5 items, hots first. The adapter and layout manager are set only on the first
     * call; later calls just notify.
     */
    fun initAdapter() {
        // mHots and mLikes must already be created by initEventAndData, or these non-null
        // assertions throw.
        mDatas?.addAll(mHots!!)
        mDatas?.addAll(mLikes!!)
        if (null != mAdapter) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter = IntegralIndexAdapter(mDatas!!, mContext!!)
            hotRecycler?.adapter = mAdapter
            hotRecycler?.layoutManager = mLayoutManager
            // The outer scroll view does the scrolling, so the list's own nested scrolling is
            // turned off.
            hotRecycler?.setNestedScrollingEnabled(false);
        }
        scrollview?.smoothScrollTo(0, 20)
    }

    /**
     * Jumps to the top at once, unlike the smooth scroll in initAdapter.
     */
    fun scrollTop(){
        scrollview?.scrollTo(0,0)
    }

    override fun setImageSource(urls: List<FlashShowEntry>) {
        imageUrls.clear()
        // With no entries the banner is hidden and keeps its old images and click listener.
        if (urls.size == 0) {
            if (null != sildeView) {
                sildeView!!.visibility = View.GONE
            }
        } else {
            if (null != sildeView) {
                sildeView!!.visibility = View.VISIBLE
            }
            for (it in urls) {
                // Each image path is appended to a fixed base URL.
                imageUrls.add("https://app.example/" + it.fimgpath)
            }
            sildeView?.setImageUris(imageUrls)
            sildeView?.setOnPageClickListener(object : SlideViewListener {
                // position indexes urls directly, which matches the order in which imageUrls was
                // built.
                override fun onClick(position: Int) {
                    if (urls.size > 0) {
                        // A jump position of 5 opens the goods detail with the product id. A jump
                        // position of 1 opens SlideAdActivity only when the URL is non-empty. Any
                        // other value does nothing.
                        if (urls[position].fjumpposition == 5) {
                            val bundle = Bundle()
                            bundle.putString("goodId", urls[position].fproductid)
                            openActivity(IntegralMallGoodDetailActivity::class.java, bundle)
                        } else if (urls[position].fjumpposition == 1) {
                            if ("" != urls[position].furl) {
                                val bundle = Bundle()
                                bundle.putString("url", urls[position].furl)
                                openActivity(SlideAdActivity::class.java, bundle)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun setHotView(hots: List<IntegralIndexBean>) {
        mDatas?.clear()
        mHots?.clear()
        mHots?.addAll(hots)
        // An empty hot list only hides the hot header. initAdapter still runs, so the liked items
        // still show.
        if (hots.size == 0) {
            if (null != hotlayout) {
                hotlayout!!.visibility = View.GONE
            }
        } else {
            if (null != hotlayout) {
                hotlayout!!.visibility = View.VISIBLE
            }
        }
        initAdapter()
    }

    /**
     * Only the first liked item gets isHead = 1. Setting it before mLikes is filled means the
     * rebuilt mDatas carries the flag on the first liked entry.
     */
    override fun setLikeView(likes: List<IntegralIndexBean>) {
        // Cleared here because initAdapter rebuilds the whole combined list from mHots and mLikes.
        mDatas?.clear()
        mLikes?.clear()
        if (likes.isNotEmpty()) {
            likes[0].isHead = 1
        }
        mLikes?.addAll(likes)
        initAdapter()
    }

    override fun setTab(labels1: List<IntegralLabelBean>) {
        // A leading tab with an empty id comes before the server labels.
        val label = IntegralLabelBean()
        label.id = ""
        label.labelName = "全部"
        val labels = ArrayList<IntegralLabelBean>()
        labels.add(label)
        // Only the first six server labels are kept, so there are at most seven tabs. For example,
        // 10 labels give 7 tabs. An empty list gives the empty range 0..-1, which leaves only the
        // leading tab.
        for (i in 0..labels1.size - 1) {
            if (i < 6) {
                labels.add(labels1[i])
            }
        }
        if (null != iiHorlayout) {
            // Clearing first keeps repeated refreshes from stacking duplicate tabs.
            iiHorlayout!!.removeAllViews()
        }
        for (label in labels) {
            val tvParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val tv = TextView(mContext)
            tv.gravity = Gravity.CENTER
            // The 10dp side padding is converted to pixels for the current screen density.
            tv.setPadding(
                DensityUtil.dip2px(mContext, 10f), 0,
                DensityUtil.dip2px(mContext, 10f), 0
            )
            tv.layoutParams = tvParams
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            tv.text = label.labelName
            // Each lambda captures its own loop label. It opens IntegralListActitity with type
            // "labelId" and that label's id and name.
            tv.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("type", "labelId")
                bundle.putString("labelId", label!!.id)
                bundle.putString("name", label!!.labelName)
                openActivity(IntegralListActitity::class.java, bundle)
            }
            iiHorlayout?.addView(tv)
        }
    }


}
