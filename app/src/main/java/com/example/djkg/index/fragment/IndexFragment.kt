/*
 * Drives the shop's home screen: initEventAndData binds every view and asks IndexPresenterImpl for
 * banners, ad tiles, the group-buy list, points-mall items and the user's area, and the results
 * come back through the BaseContract.IndexFrgView callbacks that fill those views. The "orderarea"
 * code kept in SharedPreferences is shared state: setKeyArea, onActivityResult and the guest
 * branch of initEventAndData write it. Group-buy reloads on refresh, resume and unhide run only
 * when both it and a userId are stored. Scrolling fades the header in and the area label out,
 * using sizes measured once after the first layout.
 */
package com.example.djkg.index.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.djkg.R
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.bean.IntegralIndexBeans
import com.example.djkg.index.area.AreaCheckActivity
import com.example.djkg.index.groupbuy.GroupPurchaseActivity
import com.example.djkg.index.groupbuy.ProductAdapter
import com.example.djkg.index.groupbuy.SearchProductActivity
import com.example.djkg.index.productdetail.GroupProductDetailActivity
import com.example.djkg.integralmall.IntegralMainActivity
import com.example.djkg.integralmall.integralindex.IntegralListActitity
import com.example.djkg.integralmall.integralindex.detail.IntegralMallGoodDetailActivity
import com.example.djkg.me.fragment.ContactusActivity
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.GetBigDecimal
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.LinearLayoutForListView
import com.example.djkg.widget.ObservableScrollView
import com.example.djkg.widget.slideview.SlideView
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own scroll listener for the header animation and as the click listener for the store
 * and auxiliary buttons; both are registered in initEventAndData.
 */
class IndexFragment : BaseFragment<IndexPresenterImpl>(), BaseContract.IndexFrgView, ObservableScrollView.ScrollViewListener, View.OnClickListener {

    private var scrollView: ObservableScrollView? = null
    private var mAsSeachLayout: RelativeLayout? = null
    /**
     * Height in px of the slide banner, measured in the global layout listener; onScrollChanged
     * divides by it, so it stays 0 until that first layout has run.
     */
    private var height: Int = 0
    private var mAsIbMessage: ImageButton? = null
    /**
     * Kept between calls: onScrollChanged keeps recomputing the header while this is below 255, so
     * a fast fling past the banner still ends fully opaque.
     */
    internal var alpha: Float = 0.toFloat() // 顶部渐变透明度
    /**
     * Starts at 0 and is raised by onScrollChanged near the top; fiLlArea's click handler reads
     * the arrow's resulting imageAlpha, so this value decides whether the area picker can open.
     */
    internal var alpha1: Float = 0.toFloat() // 地区文字与图标透明度
    /**
     * Width in px of fiLlArea, measured together with height; onScrollChanged uses it as the
     * search bar's starting left margin so the bar begins to the right of the area label.
     */
    private var width: Int = 0
    private var layoutHead: View? = null
    private var text: TextView? = null
    //地区选择
    private var fiLlArea: LinearLayout? = null
    //下拉刷新
    private var fiRefresh: SwipeRefreshLayout? = null
    /**
     * fiHotLaout holds points-mall items 0 and 1 and fiHotLaout1 holds items 2 and 3, each pair
     * split by a divider; see setIntegralList.
     */
    private var fiHotLaout: LinearLayout? = null
    private var fiHotLaout1: LinearLayout? = null
    //猜你喜欢尾部更多按钮
    private var fiRlMoreGroup: LinearLayout? = null
    private var rlShowMore: LinearLayout?=null
    //猜你喜欢列表
    private var fiLikeList: LinearLayoutForListView? = null
    private var fiLlWhatYouLike: LinearLayout? = null

    private var paperboard: ImageButton? = null
    private var service: ImageButton? = null

    //上下文
    private var mContext: Context? = null
    //向下的箭头
    private var fiIvDown: ImageView? = null

    //限时购
    private var fiIBLimitedIn: ImageButton? = null
    //广告动态平台推广
    private var fiAdProduct: LinearLayout? = null
    //广告全网热销
    private var fiIBAllIn: ImageButton? = null
    //广告爆款特惠
    private var fiIBBoomIn: ImageButton? = null
    //广告3个分社包邮商品
    private var fiIBGroupGoodIn1: ImageButton? = null
    private var fiIBGroupGoodIn2: ImageButton? = null
    private var fiIBGroupGoodIn3: ImageButton? = null


    private var fiLlMallHot: LinearLayout? = null

    private var fiIntegralImg1: ImageButton? = null
    private var fiIntegralImg2: ImageButton? = null
    private var fiIntegralImg3: ImageButton? = null
    private var fiIntegralImg4: ImageButton? = null

    /**
     * Banner carousel; its measured height is the scroll distance over which the header fades in.
     */
    var sildeView: SlideView? = null
    var store: ImageButton? = null
    var auxiliary: ImageButton? = null
    /**
     * 数据加载成功调用的方法
     */
    override fun refreshGroupList(datas: MutableList<GroupGoodBean>?) {

        // Shown first and hidden again below when the list is null or empty, so a hidden state
        // from an earlier empty load does not stick once data arrives.
        fiLlWhatYouLike?.visibility = View.VISIBLE
        if (datas == null || datas.size == 0) {
            fiLlWhatYouLike?.visibility = View.GONE
        } else {
            //采取一个临时队列,用来放置自己处理好的商品
            val productList = ArrayList<GroupGoodBean>()
        //往队列中添加
            if (datas.size > 0) {
                // Only the first three goods are kept. fcutdowntime and faheadtime are hour counts
                // turned into ms before fstarttimeLong, e.g. fcutdowntime 2 gives 2 × 3600000 =
                // 7200000, so fcutdowntimeLong is 7200000 ms earlier than fstarttimeLong.
                for (i in 0..datas.size - 1) {
                    if (i < 3) {
                        datas[i].fcutdowntimeLong = datas[i].fstarttimeLong - BigDecimal(datas[i].fcutdowntime).multiply(BigDecimal(3600000)).toLong()
                        datas[i].faheadtimeLong = datas[i].fstarttimeLong - BigDecimal(datas[i].faheadtime).multiply(BigDecimal(3600000)).toLong()
                        productList.add(datas[i])
                    }
                }
            }
            val productAdapter = ProductAdapter(activity, productList)
            // productList has an entry here because datas was non-empty. custTime is the server
            // clock minus the device clock, e.g. a systimeLong 5000 ms ahead of the device stores
            // 5000 under "systemtime"/"custTime".
            val custTime = productList[0].systimeLong - System.currentTimeMillis()
            SharedPreferencesManager.getInstance().putLongData(activity, "systemtime", "custTime", custTime)
            fiLikeList?.adapter = productAdapter
        }
    }

    /**
     *创建Presenter
     */
    override fun createPresenter() {
        mPresenter= IndexPresenterImpl()
    }

    /**
     * 布局文件
     */
    override fun getLayout(): Int {
        return R.layout.fragment_index
    }

    /**
     * 事件 数据
     *
     * 初始化数据
     * 初始化控件
     */
    override fun initEventAndData() {
        fiRefresh = rootView?.findViewById(R.id.fiRefresh)
        fiRefresh?.setColorSchemeResources(R.color.appBg)
        fiRefresh?.setProgressViewEndTarget(true, DensityUtil.dip2px(activity, 80f))
        // Pull-to-refresh re-requests every section, the group-buy list only when userId and
        // orderarea are both stored. The spinner is stopped right after the requests are sent, not
        // when their results arrive.
        fiRefresh?.setOnRefreshListener {
            if ("" != (SharedPreferencesManager.getInstance().getData(activity, "user", "userId"))) {
                if("" != (SharedPreferencesManager.getInstance().getData(activity, "user", "orderarea"))) {
                    mPresenter?.loadStaGroup()
                }
            }
            mPresenter?.getADImage()
            mPresenter?.getImage()
            mPresenter?.getSearchList()
            mPresenter?.getIntegralImage()
            mPresenter?.getLimitProduct()
            fiRefresh?.setRefreshing(false)
        }
        mAsSeachLayout = rootView?.findViewById(R.id.as_seach_layout)
        scrollView = rootView?.findViewById(R.id.sv_index)
        mAsIbMessage = rootView?.findViewById(R.id.as_ib_message)
        store = rootView?.findViewById(R.id.store)
        auxiliary = rootView?.findViewById(R.id.auxiliary)
        layoutHead = rootView?.findViewById(R.id.view_head)
        fiLlWhatYouLike = rootView?.findViewById(R.id.fiLlWhatYouLike)
        fiAdProduct = rootView?.findViewById(R.id.fiAdProduct)

        fiLlMallHot = rootView?.findViewById(R.id.fiLlMallHot)
        fiRlMoreGroup = rootView?.findViewById(R.id.fiRlMoreGroup)
        fiLikeList = rootView?.findViewById(R.id.fiLikeList)


        paperboard = rootView?.findViewById(R.id.paperboard)
        service = rootView?.findViewById(R.id.service)


        fiIntegralImg1 = rootView?.findViewById(R.id.fiIntegralImg1)
        fiIntegralImg2 = rootView?.findViewById(R.id.fiIntegralImg2)
        fiIntegralImg3 = rootView?.findViewById(R.id.fiIntegralImg3)
        fiIntegralImg4 = rootView?.findViewById(R.id.fiIntegralImg4)

        fiHotLaout = rootView?.findViewById(R.id.fiHotLaout)
        fiHotLaout1 = rootView?.findViewById(R.id.fiHotLaout1)


        // Header starts at alpha 0 in the same blue that onScrollChanged fades toward.
        layoutHead?.setBackgroundColor(Color.argb(0, 23, 134, 227))

        fiLlArea = rootView?.findViewById(R.id.fiLlArea)
        text = rootView?.findViewById(R.id.text)
        rlShowMore = rootView?.findViewById(R.id.rlShowMore)
        fiIvDown = rootView?.findViewById(R.id.fiIvDown)
        fiLlArea?.setOnClickListener {
            var show = true

            // Below API 16 getImageAlpha is not available, so the picker always opens there. From
            // API 16 it opens only while the arrow's alpha is above 150: alpha1 = 255 − 255 ×
            // scale exceeds 150 while scale is under about 0.41, e.g. y under 123 px for a 600 px
            // banner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                show = fiIvDown != null && fiIvDown!!.imageAlpha > 150
            }
            //箭头可见时才能选择地区
            if (show) {
                val bundle = Bundle()
                // The current label is passed as "choosed" with request code 1; onActivityResult
                // acts only on result code 1.
                bundle.putSerializable("choosed", text?.text.toString())
                openActivity(AreaCheckActivity::class.java, bundle, 1)
            }
        }
        sildeView = rootView?.findViewById(R.id.imageView1)
        /**--------全网拼团-------**/
        fiRlMoreGroup?.setOnClickListener { openActivity(GroupPurchaseActivity::class.java) }
        paperboard?.setOnClickListener {
            openActivity(GroupPurchaseActivity::class.java)
        }
        service?.setOnClickListener {
            openActivity(ContactusActivity::class.java)
        }
        // Sizes are known only after layout, so the listener reads them once, removes itself, and
        // only then attaches the scroll listener; onScrollChanged divides by height, so it is not
        // attached before height is set.
        val vto = sildeView?.viewTreeObserver
        vto?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                if (sildeView != null) {
                    val viewTreeObserver = sildeView!!.viewTreeObserver
                    viewTreeObserver?.removeGlobalOnLayoutListener(this)
                }
                height = sildeView!!.height
                width = fiLlArea!!.width
                sildeView?.width

                scrollView?.setScrollViewListener(this@IndexFragment)
            }
        })
        mAsSeachLayout?.setOnClickListener {
            openActivity(SearchProductActivity::class.java)
        }
        store?.setOnClickListener(this)
        auxiliary?.setOnClickListener(this)
        /**---请求接口地址---*/

        if ("" != (SharedPreferencesManager.getInstance().getData(activity, "user", "userId"))) {
            mPresenter?.getArea()
            mPresenter?.loadStaGroup()
        } else {
            SharedPreferencesManager.getInstance().putData(activity, "user", "orderarea", "3303")
            mPresenter?.getImage()
            mPresenter?.getADImage()
        }
        mPresenter?.getSearchList()
        mPresenter?.getIntegralImage()
        fiIBLimitedIn = rootView?.findViewById(R.id.fiIBLimitedIn)
        fiIBAllIn = rootView?.findViewById(R.id.fiIBAllIn)
        fiIBBoomIn = rootView?.findViewById(R.id.fiIBBoomIn)
        fiIBGroupGoodIn1 = rootView?.findViewById(R.id.fiIBGroupGoodIn1)
        fiIBGroupGoodIn2 = rootView?.findViewById(R.id.fiIBGroupGoodIn2)
        fiIBGroupGoodIn3 = rootView?.findViewById(R.id.fiIBGroupGoodIn3)
        // Shared listener for the ad tiles: fiIBAllIn opens GroupPurchaseActivity with no pType,
        // the limited and hot-deal tiles pass pType 1 or 2. The group-good branch is empty until
        // setAdSource sets their own listener.
        val ol1 = View.OnClickListener {
            v->
            when (v?.id) {
                R.id.fiIBLimitedIn -> {
                    val bundle = Bundle()
                    //1限时购
                    bundle.putInt("pType", 1)
                    openActivity(GroupPurchaseActivity::class.java, bundle)
                }
                R.id.fiIBAllIn -> {
                    //全网热销
                    openActivity(GroupPurchaseActivity::class.java)
                }
            R.id.fiIBBoomIn -> {
                val bundles = Bundle()
                //爆款
                bundles.putInt("pType", 2)
                openActivity(GroupPurchaseActivity::class.java, bundles)
            }
            //分社包邮商品的点击在setAdSource中另行设置
            R.id.fiIBGroupGoodIn3, R.id.fiIBGroupGoodIn1, R.id.fiIBGroupGoodIn2 -> {
            }
            }
        }
        fiIBLimitedIn?.setOnClickListener(ol1)
        fiIBAllIn?.setOnClickListener(ol1)
        fiIBBoomIn?.setOnClickListener(ol1)
        fiIBGroupGoodIn1?.setOnClickListener(ol1)
        fiIBGroupGoodIn2?.setOnClickListener(ol1)
        fiIBGroupGoodIn3?.setOnClickListener(ol1)

        /**-----------------动态发现消息------------------ */
        mAsIbMessage?.setOnClickListener {

                showCustomToast("开发中")
            }

        // Opens IntegralMainActivity with state "首页" through a plain Intent, unlike the other
        // entries, which go through openActivity.
        rlShowMore?.setOnClickListener {
            var bundle = Bundle()
            bundle.putString("state", "首页")
            val intent = Intent(context, IntegralMainActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Handles only store and auxiliary; auxiliary opens IntegralListActitity with type "one", a
     * fixed goodTypeOne id and the title 包装辅料.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.auxiliary -> {
                var bundle=Bundle()
                bundle.putString("type","one")
                bundle.putString("goodTypeOne","10263339231506739219777")
                bundle.putString("name","包装辅料")
                openActivity(IntegralListActitity::class.java,bundle)
            }
            R.id.store -> {
                openActivity(IntegralMainActivity::class.java)
            }
        }
    }

    /**
     * 当三个广告接口数据加载成功后回调的方法 广告图片==================================
     */
    override fun setAdSource(urls: MutableList<FlashShowEntry>) {
        // Needs at least six entries, used by position: 0 fills the limited-time tile (compressed
        // at "1000"), 1 and 2 the all-network and hot-deal tiles, 3 to 5 the three group-good
        // tiles. With fewer the whole block is hidden and no image is loaded.
        if (urls.size >= 6) {
            fiAdProduct?.setVisibility(View.VISIBLE)
            //图片地址
            GlideImageUtil.loadWebImage(activity, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[0].fimgpath, "1000"), fiIBLimitedIn)
            GlideImageUtil.loadWebImage(activity, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[1].fimgpath, "400"), fiIBAllIn)
            GlideImageUtil.loadWebImage(activity, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[2].fimgpath, "400"), fiIBBoomIn)

                        // Replaces the empty listener set in initEventAndData for the three
                        // group-good buttons. A click reads ffunctiontype and fproductid from
                        // entry 3, 4 or 5 of this result and opens GroupProductDetailActivity only
                        // when the product id is neither null nor empty.
                        val ol1 = View.OnClickListener {
                            v ->
                            val bundle = Bundle()
                            var id = 0
                            var pid: String? = ""
                            when (v.getId()) {
                                R.id.fiIBGroupGoodIn1 -> {
                                    id = urls[3].ffunctiontype
                                    pid = urls[3].fproductid
                                }
                                R.id.fiIBGroupGoodIn2 -> {
                                    id = urls[4].ffunctiontype
                                    pid = urls[4].fproductid
                                }
                                R.id.fiIBGroupGoodIn3 -> {
                                    id = urls[5].ffunctiontype
                                    pid = urls[5].fproductid
                                }
                            }
                            if (pid != null && pid != "") {
                                bundle.putInt("ffunctiontype", id)
                                bundle.putString("fproductid", pid)
                                openActivity(GroupProductDetailActivity::class.java, bundle)
                            }
                        }
                        GlideImageUtil.loadWebImage(activity, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[3].fimgpath, "500"), fiIBGroupGoodIn1)
                        fiIBGroupGoodIn1?.setOnClickListener(ol1)
                        GlideImageUtil.loadWebImage(activity, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[4].fimgpath, "400"), fiIBGroupGoodIn2)
                        fiIBGroupGoodIn2?.setOnClickListener(ol1)
                        GlideImageUtil.loadWebImage(activity, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[5].fimgpath, "400"), fiIBGroupGoodIn3)
                        fiIBGroupGoodIn3?.setOnClickListener(ol1)

            } else {
                fiAdProduct?.setVisibility(View.GONE)
            }
        // getLimitProduct is requested after every ad result, whether or not the block was shown.
        mPresenter?.getLimitProduct()

    }

    /**
     * 不在限时购时间段内时隐藏限时购入口
     */
    override fun shouldShowLimit(size: Int) {
        // Only the count matters: 0 hides fiIBLimitedIn, any other count shows it. This toggles
        // just the button; when setAdSource has hidden fiAdProduct the button stays out of sight
        // anyway.
        if (size == 0) {
            fiIBLimitedIn?.setVisibility(View.GONE)
        } else {
            fiIBLimitedIn?.setVisibility(View.VISIBLE)
        }
    }

    //-----设置图片控件值
    val imageUrls: MutableList<String> = ArrayList()

    /**
     * Clears imageUrls first so repeated loads from onResume and onHiddenChanged replace the
     * banner list instead of growing it; image paths are used uncompressed, unlike the ad tiles.
     */
    override fun setImageSource(urls: MutableList<FlashShowEntry>) {
        imageUrls.clear()
        for (item in urls) {
            imageUrls.add("https://img.shop.example/" + item.fimgpath)
        }
        sildeView?.setImageUris(imageUrls)
        // Routes a tap by the entry's fjumpposition: 1 opens SlideAdActivity with furl when it is
        // not empty, 2 opens GroupPurchaseActivity with ffunctiontype as pType, 3 opens
        // IntegralMainActivity, 4 opens GroupProductDetailActivity, 5 opens
        // IntegralMallGoodDetailActivity when fproductid is set; other values do nothing. The
        // lambda keeps this call's urls, so positions match the images set with it.
        sildeView?.setOnPageClickListener {
            position ->
            if (urls.size > 0) {
                when(urls[position].fjumpposition){
                    1->if ("" != (urls[position].furl)) {
                        val bundle = Bundle()
                        bundle.putString("url", urls[position].furl)
                        openActivity(SlideAdActivity::class.java, bundle)
                    }
                    2->{
                        val bundles = Bundle()
                        bundles.putInt("pType", urls[position].ffunctiontype)
                        openActivity(GroupPurchaseActivity::class.java, bundles)

                    }
                    3->{
                        this@IndexFragment.openActivity(IntegralMainActivity::class.java)
                    }
                    4->{
                        val bundle = Bundle()
                        bundle.putInt("ffunctiontype", urls[position].ffunctiontype)
                        bundle.putString("fproductid", urls[position].fproductid)
                        openActivity(GroupProductDetailActivity::class.java, bundle)
                    }
                    5->{
                        if (urls[position].fproductid != null && "" != urls[position].fproductid) {
                            val bundles = Bundle()
                            bundles.putString("goodId", urls[position].fproductid)
                            this@IndexFragment.openActivity(IntegralMallGoodDetailActivity::class.java, bundles)
                        }
                    }
                }

            }



        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Kept so the view-building code has a Context when the presenter calls back.
        mContext = context
    }

    /**
     * Switches on resultCode, not requestCode; result 1 carries the chosen area's name and code.
     * The code is saved as orderarea at once and sent with setArea only when a userId is stored
     * and both extras are present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            1 -> {
                val name = data?.getStringExtra("name")
                val code = data?.getStringExtra("code")
                SharedPreferencesManager.getInstance().putData(activity, "user", "orderarea", code)
                text?.setText(name)
                if (""!=SharedPreferencesManager.getInstance().getData(activity, "user", "userId")  && code!=null && name!=null) {
                    mPresenter?.setArea(name, code)
                }

                // Banners and ads reload for the new area; the group list is not requested here.
                mPresenter?.getImage()
                mPresenter?.getADImage()
                val spMan = SharedPreferencesManager.getInstance()
                // The area history is a JSON array of {name, code} objects under "area"/"history",
                // with the new choice placed first.
                val json = spMan.getData(activity, "area", "history")
                val ja = JSONArray(json)

                val nja = JSONArray()
                val jo = JSONObject()
                jo.put("name", name)
                jo.put("code", code)
                nja.put(jo)

                // Keeps old entries whose name differs from the new one; with six stored, only
                // indexes 0 to 4 are scanned, so the list stays at six. For example [A, B, C]
                // after choosing B becomes [B, A, C], and A to F after choosing G becomes [G, A,
                // B, C, D, E].
                val destination = ArrayList<Int>()
                for (i in 0..if (ja.length() == 6) 4 else ja.length() - 1) {
                    if (if (name!!.equals(ja.getJSONObject(i).getString("name"))) false else true) {
                        destination.add(i)
                    }
                }
                for (value in destination) {
                    nja.put(ja.get(value))
                }
                spMan.putData(activity, "area", "history", nja.toString())

            }
        }
    }

    /**
     * API 16 is needed for setImageAlpha on the arrow and message icon.
     */
    @RequiresApi(16)
    override fun onScrollChanged(scrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
        // Runs while y is within the banner height, or once more after a jump past it while alpha
        // is still below 255, which pins alpha at 255; after that the header is left alone until
        // the view scrolls back.
        if (y <= height || alpha < 255) {
            // 滑动距离小于最新图片高度是，设置标题背景色透明度随着滑动距离的改变而改变
            val scale = y.toFloat() / height
            alpha = if (y > height) 255f else 255 * scale
            // 获取到搜索一个的Layout
            val params = mAsSeachLayout?.layoutParams as RelativeLayout.LayoutParams

            val moreWidth = DensityUtil.dip2px(mContext, 10f)
            //根据滑动的距离改变左边界,最小为两倍边距
            var marginLeft = width + moreWidth - ((width - moreWidth) * scale).toInt()
            if (marginLeft < moreWidth * 2) marginLeft = moreWidth * 2
            params.leftMargin = marginLeft
            //根据滑动的距离改变右边界
            params.rightMargin = DensityUtil.dip2px(mContext, 30 - 10 * scale)
            mAsSeachLayout?.layoutParams = params
            // 设置头部背景,提供渐变蓝色背景
            layoutHead?.setBackgroundColor(Color.argb(alpha.toInt(), 23, 134, 227))
        }
        // height / 2 is integer division. With height 600, at y = 150 scale is 0.5 and alpha1 is
        // 127.5, applied as 127; past y = 300 alpha1 is 0, and while y stays there this block no
        // longer runs.
        if (y <= height / 2 || alpha1 > 0) {
            // 滑动距离小于最新图片总高度的二分之一时，设置透明度
            val scale = y.toFloat() / (height / 2)

            alpha1 = if (y > height / 2) 0f else 255 - 255 * scale
            //地区
            text?.setTextColor(Color.argb(alpha1.toInt(), 255, 255, 255))
            //地区后箭头
            fiIvDown?.imageAlpha = alpha1.toInt()
            //左上动态
            mAsIbMessage?.imageAlpha = alpha1.toInt()
        }

    }


    override fun setIntegralList(goodsSearchs: ArrayList<IntegralIndexBeans.IntegralIndexBean>?) {

        // Needs at least four goods and uses only the first four; fewer hides the whole section.
        // The old tiles are removed, then a 1dp line_grey divider goes before items 1 and 3, so
        // each row reads item, divider, item.
        if (goodsSearchs != null && goodsSearchs.size >=4) {
            fiLlMallHot?.setVisibility(View.VISIBLE)
            // Each reload replaces the tiles of the last one.
            fiHotLaout?.removeAllViews()
            fiHotLaout1?.removeAllViews()
            var params =LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 1f),ViewGroup.LayoutParams.MATCH_PARENT)
            for (i in 0..3) {
                if (i < 2) {
                    if (i == 1) {
                        val view1=View(mContext)
                        view1.setBackgroundColor(getResources().getColor(R.color.line_grey))
                        view1.layoutParams=params
                        fiHotLaout?.addView(view1)
                    }
                    fiHotLaout?.addView(getHotView(goodsSearchs[i]))
                } else {
                    if (i == 3) {
                        val view1=View(mContext)
                        view1.setBackgroundColor(getResources().getColor(R.color.line_grey))
                        view1.layoutParams=params
                        fiHotLaout1?.addView(view1)
                    }
                    fiHotLaout1?.addView(getHotView(goodsSearchs[i]))
                }
            }
        } else {
            fiLlMallHot?.setVisibility(View.GONE)
        }
    }
    /**
     * Inflates one index_hot_item tile for a points-mall good; on a 1080 px wide screen the image
     * is 540 × 540 px and the tile 540 px wide, so two tiles and a divider make up a row.
     */
    fun getHotView(integral:IntegralIndexBeans.IntegralIndexBean):View{
        val inflater = LayoutInflater.from(mContext)
        // Inflated with a null parent, so the layout params set at the end decide the tile's size
        // in its row.
        val view = inflater.inflate(R.layout.index_hot_item, null)
        val il_hot_image = view.findViewById(R.id.il_hot_image) as ImageView
        val il_hot_name = view.findViewById(R.id.il_hot_name) as TextView
        val il_hot_price = view.findViewById(R.id.il_hot_price) as TextView
        val il_hot_points = view.findViewById(R.id.il_hot_points) as TextView
        val il_hot_count = view.findViewById(R.id.il_hot_count) as TextView

        GlideImageUtil.loadWebImage(mContext, "https://img.shop.example/"+GlideImageUtil.compressImage(integral.url,"400"), il_hot_image)
        val dm = context.resources.displayMetrics
        var size = dm.widthPixels / 2
        var imageParams=LinearLayout.LayoutParams(size,size)
        // CENTER_HORIZONTAL + CENTER_VERTICAL adds up to the same flags as Gravity.CENTER.
        imageParams.gravity=Gravity.CENTER_HORIZONTAL+Gravity.CENTER_VERTICAL
        il_hot_image.layoutParams=imageParams
        il_hot_name.setText(integral.goodName)
        il_hot_price.setText("¥"+GetBigDecimal.getBigDecimal(integral.minProPrice))
        // maxUsedIntegral is multiplied by 100 and rounded. For example, 1.5 shows "(150积分)".
        il_hot_points.setText("("+Math.round(integral.maxUsedIntegral*100)+"积分)")
        il_hot_count.setText(integral.actualAmount.toString()+"人购买")
        // Tapping a tile opens IntegralMallGoodDetailActivity with this good's goodId.
        view.setOnClickListener {
            var bundles = Bundle()
            bundles.putString("goodId", integral.goodId)
            openActivity(IntegralMallGoodDetailActivity::class.java, bundles)

        }

        var width = dm.widthPixels / 2
        val params= LinearLayout.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT)
        view.layoutParams=params
        return view
    }

    override fun setIntegralImage(urls: MutableList<FlashShowEntry>){
        // Fills the four promo buttons from the first four entries and ignores extras; with fewer
        // than four, earlier images and listeners stay as they were. Each listener reads its own
        // entry: fjumpposition 3 opens IntegralMainActivity, 5 opens
        // IntegralMallGoodDetailActivity when fproductid is non-null, anything else does nothing.
        if (urls.size >= 4) {
            GlideImageUtil.loadWebImage(mContext, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[0].fimgpath, "400"), fiIntegralImg1)
            GlideImageUtil.loadWebImage(mContext, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[1].fimgpath, "400"), fiIntegralImg2)
            GlideImageUtil.loadWebImage(mContext, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[2].fimgpath, "400"), fiIntegralImg3)
            GlideImageUtil.loadWebImage(mContext, "https://img.shop.example/" + GlideImageUtil.compressImage(urls[3].fimgpath, "400"), fiIntegralImg4)
            fiIntegralImg1?.setOnClickListener (
                    object :View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (urls[0].fjumpposition == 3) {
                                this@IndexFragment.openActivity(IntegralMainActivity::class.java)
                            } else if (urls[0].fjumpposition == 5) {
                                if (urls[0].fproductid != null) {
                                    val bundles = Bundle()
                                    bundles.putString("goodId", urls[0].fproductid)
                                    this@IndexFragment.openActivity(IntegralMallGoodDetailActivity::class.java, bundles)
                                }
                            }
                        }
                    }

            )
            fiIntegralImg2?.setOnClickListener (
                    object :View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (urls[1].fjumpposition == 3) {
                                this@IndexFragment.openActivity(IntegralMainActivity::class.java)
                            } else if (urls[1].fjumpposition == 5) {
                                if (urls[1].fproductid != null) {
                                    val bundles = Bundle()
                                    bundles.putString("goodId", urls[1].fproductid)
                                    this@IndexFragment.openActivity(IntegralMallGoodDetailActivity::class.java, bundles)
                                }
                            }
                        }
                    }
            )
            fiIntegralImg3?.setOnClickListener (
                    object :View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (urls[2].fjumpposition == 3) {
                                this@IndexFragment.openActivity(IntegralMainActivity::class.java)
                            } else if (urls[2].fjumpposition == 5) {
                                if (urls[2].fproductid!= null) {
                                    val bundles = Bundle()
                                    bundles.putString("goodId", urls[2].fproductid)
                                    this@IndexFragment.openActivity(IntegralMallGoodDetailActivity::class.java, bundles)
                                }
                            }
                        }
                    }
            )
            fiIntegralImg4?.setOnClickListener (
                    object :View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (urls[3].fjumpposition == 3) {
                                this@IndexFragment.openActivity(IntegralMainActivity::class.java)
                            } else if (urls[3].fjumpposition == 5) {
                                if (urls[3].fproductid != null) {
                                    val bundles = Bundle()
                                    bundles.putString("goodId", urls[3].fproductid)
                                    this@IndexFragment.openActivity(IntegralMallGoodDetailActivity::class.java, bundles)
                                }
                            }
                        }
                    }
            )

        }
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When shown again, reloads the group list if userId and orderarea are both stored, plus
        // the limited-time products and banners; ads and points-mall data are not reloaded here.
        if (!hidden) {
            //不隐藏的时候状态
            if ("" != SharedPreferencesManager.getInstance().getData(activity, "user", "userId") && "" != SharedPreferencesManager.getInstance().getData(activity, "user", "orderarea")) {
                mPresenter?.loadStaGroup()
            }
            mPresenter?.getLimitProduct()
            mPresenter?.getImage()
        }
    }

    override fun onResume() {
        super.onResume()
        // Same reloads as onHiddenChanged, run on every resume.
        if ("" != SharedPreferencesManager.getInstance().getData(activity, "user", "userId")) {
            if("" != (SharedPreferencesManager.getInstance().getData(activity, "user", "orderarea"))) {
                mPresenter?.loadStaGroup()
            }
        }
        mPresenter?.getLimitProduct()
        mPresenter?.getImage()
    }

    override fun setKeyArea(jo: JsonObject?) {
        // With no result it falls back to 温州市 with code 3303; otherwise it uses
        // flastorderarea/flastorderareacode when flastorderarea is present and
        // flastbrowsarea/flastbrowsareacode when not. Banners, ads and the group list are
        // requested only after the code is saved as orderarea.
        var code:String?
        var name:String?
        if (jo == null) {
            name = "温州市"
            code = "3303"
            text?.setText(name)
            SharedPreferencesManager.getInstance().putData(activity, "user", "orderarea", code)
        } else {
            if (!jo.has("flastorderarea")){
                code=jo.get("flastbrowsareacode").asString
                name=jo.get("flastbrowsarea").asString
                text?.setText(name)
                SharedPreferencesManager.getInstance().putData(activity, "user", "orderarea", code)
            }else{
                code=jo.get("flastorderareacode").asString
                name=jo.get("flastorderarea").asString
                text?.setText(name)
                SharedPreferencesManager.getInstance().putData(activity, "user", "orderarea", code)
            }

        }
        mPresenter?.getImage()
        mPresenter?.getADImage()
        mPresenter?.loadStaGroup()
    }
}
