/*
 * Shows the detail page of one integral-mall product and leads to the confirm-order screen. The
 * view callbacks fill views and fields with data: title, prices, points, pictures, attributes,
 * buyer count, spec names and SKU stock JSON. Scrolling past 44dp fades a header bar in, and
 * scrolling back fades it out. The choose and buy buttons check for a stored userId and then call
 * the presenter's getGoodDetail2. order() then opens one of two bottom popups, chosen by whether
 * proPrice is zero. In the popup the user sets a quantity, clamped to 1..999, and on the first
 * popup also a spec. The confirm button packs the stored fields into a Bundle for
 * IntegralMallConfirmOrderActivity.
 */
package com.example.djkg.integralmall.integralindex.detail

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import cn.finalteam.toolsfinal.StringUtils

import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.bean.BaseSkuModel
import com.example.djkg.bean.IntegralGoodDetailBean
import com.example.djkg.bean.ProductModel
import com.example.djkg.integralmall.integralindex.overbooking.IntegralMallConfirmOrderActivity
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.util.DensityUtil
import com.example.djkg.util.GetBigDecimal
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.Sku
import com.example.djkg.util.UiData
import com.example.djkg.util.glide.GlideImageUtil
import com.example.djkg.widget.LinearLayoutForListView
import com.example.djkg.widget.slideview.SlideView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.math.BigDecimal

/**
 * 积分商城商品详情
 */
class IntegralMallGoodDetailActivity :BaseActivity<IntegralMallGoodDetailPreImp>(),BaseContract.IntegralMallGoodDetailACView,
View.OnClickListener,SkuAdapters.OnItemClickListener,
GoodDetailScrollView.OnScrollListener{
    var bottom: Int = 0
    /**
     * removeSuspend detaches this view through mWindowManager and clears the field, so a later
     * call does nothing.
     */
    var suspendView: View? = null
    /**
     * Holds the layout params of the fl frame, which initEventAndData resizes to a square as wide
     * as the screen.
     */
    var para: ViewGroup.LayoutParams? = null

    /**
     * BigDecimal.compareTo ignores scale, so a proPrice of 0.0 counts as equal to "0.00" and opens
     * the spec-choosing popup. Any other price opens the popup without a spec list. proPrice is
     * set only by setSpecPriceChacheList, so that callback must run before this one.
     */
    override fun order() {
        if(BigDecimal(proPrice).compareTo(BigDecimal("0.00"))==0){
            showBottomSheetDialog()
        }else{
            showBottomSheetDialog2()
        }
    }
    /**
     * Parses the quantity and greys out whichever button would leave 1..999: "1" or lower disables
     * minus, "999" or higher disables plus, and "500" enables both. Integer.parseInt throws
     * NumberFormatException on empty or non-numeric text, so callers pass either the field's text
     * or a number converted to a string.
     */
    private fun  setDialogIv(size:String) {
        Integer.parseInt(size).apply {
            if(this <= 1) {
                ivJianHao?.isClickable = false
                ivJianHao?.setImageResource(R.mipmap.jianhao_d)
                ivJiaHao?.isClickable = true
                ivJiaHao?.setImageResource(R.mipmap.jiahao)
            }else if(this >= 999){
                ivJiaHao?.isClickable = false
                ivJiaHao?.setImageResource(R.mipmap.jiahao_d)
                ivJianHao?.isClickable = true
                ivJianHao?.setImageResource(R.mipmap.jianhao)
            }else{
                ivJianHao?.isClickable = true
                ivJianHao?.setImageResource(R.mipmap.jianhao)
                ivJiaHao?.isClickable = true
                ivJiaHao?.setImageResource(R.mipmap.jiahao)
            }
        }
    }
    private  var screenWidth:Int = 0
    private  var mWindowManager: WindowManager?=null
    /**
     * goodPrice and goodIntegral are written by onItemUpdata for the chosen SKU and sent as
     * "goodPrice" and "integral" by the spec popup's confirm button.
     */
    private  var goodPrice:Double = 0.00
    private  var goodIntegral:Double = 0.00
    /**
     * Set by setGoodId2 and sent to the confirm screen under the key "goodType".
     */
    private  var goodTypeId:String = ""
    /**
     * Holds the quantity after the text watcher clamps it to 1..999. The handler writes it back
     * into tvAmount.
     */
    private  var clampedAmount:Int = 0
    /**
     * Only the first entry's price and points are kept, so an empty list throws
     * IndexOutOfBoundsException. These two values decide which popup order() opens and are what
     * the no-spec popup shows and sends.
     */
    override fun setSpecPriceChacheList(list: List<IntegralGoodDetailBean.GoodDeatail.Value>) {
        proPrice = list[0].proPrice
        usedIntegral = list[0].usedIntegral
    }

    /**
     * Only message 1 is handled. It rewrites the amount field with clampedAmount, refreshes the plus
     * and minus buttons, and moves the cursor to the end.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            when(msg?.what){
                1->{
                    tvAmount?.setText(""+clampedAmount)
                    setDialogIv(""+clampedAmount)
                    tvAmount?.setSelection(tvAmount?.text.toString().length)
                    // The setText above fires the text watcher again, and since 1 and 999 both hit
                    // a clamp branch it queues another message 1. Clearing the queue here keeps
                    // the rewrite from repeating without end.
                    this.removeCallbacksAndMessages(null)
                }
            }
        }
    }
    /**
     * These keep the raw strings from setTvMoney and setTvPoints. They are read only when the spec
     * popup is first built, and stay "0" if those callbacks have not run.
     */
    private    var minProPrice1 :String = "0"
    private    var maxProPrice1 :String = "0"
    private  var minUsedIntegral1 :String = "0"
    /**
     * The plus and minus views exist only after a popup has been inflated, so they stay null until
     * then and every use goes through ?.
     */
    private    var ivJianHao : ImageView?=null
    private  var ivJiaHao : ImageView?=null
    private var proPrice:Double  = 0.00
    private var usedIntegral:Double  = 0.00
    /**
     * Flipped as soon as an animation starts, not when it ends. Further scroll events during the
     * 200 ms fade therefore see the new state and do not start the animation again.
     */
    private var isShow = false
    private  var rlConfirm:RelativeLayout?=null
    private var tvAmount:EditText?=null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Fade-in and fade-out for the header bar. initEventAndData sets their duration, and startAnim
     * and hideAnim replace their listeners on each use.
     */
    private  var mAnimation= AlphaAnimation(0.0f, 1.0f)
    private var mAnimation2= AlphaAnimation(1.0f, 0.0f)
    private var dimcfChooseText:TextView?=null
    private var dimcfMoney:TextView?=null
    private var dimcfPoints:TextView?=null
    private var dimcfIv: ImageView?=null
    private  var goodTypeName:String = ""
    /**
     * The threshold is 44dp converted to pixels. Crossing it downward while the bar is hidden
     * fades it in, and crossing back while it is shown fades it out. Every other scroll event does
     * nothing, so a long scroll triggers at most one animation each way.
     */
    override fun onScroll(scrollY: Int) {

        when {
            scrollY >= DensityUtil.dip2px(this, 44f) -> when {
                isShow==false -> {
                    startAnim()
                }
                else -> {
                }
            }
            else -> when (isShow) {
                true -> {
                    hideAnim()
                }
                else -> {
                }
            }
        }
    }
    /**
     * The bar starts fading at once, but the dark status bar and VISIBLE are applied only in
     * onAnimationEnd. Without that, the view would jump back to its earlier visibility once the
     * animation finished.
     */
    private fun startAnim(){
        when {
            !isShow -> {
                val rlGoodDetail=findViewById<RelativeLayout>(R.id.rlGoodDetail)
                rlGoodDetail.startAnimation(mAnimation)
                isShow = true
                mAnimation.setAnimationListener(object: Animation.AnimationListener{
                    override fun onAnimationStart(animation: Animation?) {

                    }
                    override fun onAnimationRepeat(animation: Animation?) {

                    }
                    override fun onAnimationEnd(animation: Animation?) {
                        setStatusBarDark()
                        val rlGoodDetail=findViewById<RelativeLayout>(R.id.rlGoodDetail)
                        rlGoodDetail.visibility = View.VISIBLE
                    }
                })
            }
        }
    }
    /**
     * Mirrors startAnim. The bar becomes GONE and the status bar turns white only after the 200 ms
     * fade-out completes.
     */
    private fun hideAnim(){
        when {
            isShow -> {
                val rlGoodDetail=findViewById<RelativeLayout>(R.id.rlGoodDetail)
                rlGoodDetail.startAnimation(mAnimation2)
                isShow = false
                mAnimation2.setAnimationListener(object: Animation.AnimationListener{
                    override fun onAnimationStart(animation: Animation?) {

                    }
                    override fun onAnimationRepeat(animation: Animation?) {

                    }
                    override fun onAnimationEnd(animation: Animation?) {
                        setStatusBarWhite()
                        val rlGoodDetail=findViewById<RelativeLayout>(R.id.rlGoodDetail)
                        rlGoodDetail.visibility = View.GONE
                    }
                })
            }
        }
    }
    /**
     * Counts up to 9999 are shown exactly, and 10000..10999 show a fixed one ten-thousand. Larger
     * counts are divided by 10000 and cut to one decimal: 12345 gives 1.2345, then 1.2. Dividing
     * by 10000 always gives a terminating decimal, so the exact BigDecimal.divide cannot throw.
     */
    override fun setNum(i: Int) {
        i.apply {
            when(this) {
                in 0..9999 -> {
                    val tvNum=findViewById<TextView>(R.id.tvNum)
                    tvNum.text = "${i}人购买"
                }
                in 10000..10999 -> {
                    val tvNum=findViewById<TextView>(R.id.tvNum)
                    tvNum.text = "1万人购买"
                }
                else -> {
                    val tvNum=findViewById<TextView>(R.id.tvNum)
                    tvNum.text = BigDecimal(i).divide(BigDecimal(10000)).setScale(1, BigDecimal.ROUND_DOWN).toString() + "万人购买"
                }
            }
        }
    }

    /**
     * Called back by SkuAdapters. The confirm bar is enabled with the appBg colour only when i
     * equals old; otherwise it turns to the line colour and ignores clicks. An empty config shows
     * the prompt and leaves configValue unchanged. A non-empty one is shown and stored for the
     * confirm click to parse.
     */
    override fun onItemConfig(config: String, i: Int, old: Int) {
        when(i){
            old->{
                rlConfirm?.setBackgroundColor(resources.getColor(R.color.appBg))
                rlConfirm?.isClickable = true
            }
            else->{
                rlConfirm?.setBackgroundColor(resources.getColor(R.color.line))
                rlConfirm?.isClickable = false
            }
        }
        when(config.length){
            0->{
                dimcfChooseText?.setText("请选择")
            }
            else ->{
                dimcfChooseText?.setText("已选择"+config)
                configValue = config
            }
        }
    }
    /**
     * Parsed by the spec popup's confirm click. It splits on spaces, drops the last piece and
     * strips the first and last character of each other piece, so "[a] [b] " yields the values "a"
     * and "b".
     */
    private var configValue =""

    /**
     * Holds the SKU stock JSON given to setSpecChache. Each key's value is parsed into a
     * BaseSkuModel and stored in testData.productStocks.
     */
    private var specChace  = JsonObject()
    override fun setGoodId2(s: String) {
        this.goodTypeId = s
    }

    /**
     * Refreshes the popup's points, price and picture for the chosen SKU and keeps them for the
     * confirm bundle. An empty url falls back to the first main picture. Its host prefix is
     * stripped because the load call and the confirm screen both work with the relative path, and
     * this fallback needs urls to be non-empty.
     */
    override fun onItemUpdata(url1: String,price:Double,integral:Double) {
        dimcfPoints?.setText("积分可兑换"+integral)
        dimcfMoney?.setText(getPrice(price))
        var mUrl =url1
        if(mUrl.length==0){
            mUrl = urls[0].replace("https://app.mall.example/","")
        }
        GlideImageUtil.loadWebImage(mContext,"https://app.mall.example/"+mUrl,dimcfIv)
        goodPrice = price
        goodUrl = mUrl
        goodIntegral = integral
    }
    /**
     * Relative image path of the chosen SKU, sent as "url" by the spec popup's confirm button.
     */
    private  var goodUrl = ""
    /**
     * Shared with SkuAdapters. It holds the cached popup, the selected entities and the result of
     * Sku.skuCollection, so both popups and the adapter see the same state.
     */
    private var mUiData: UiData =
            UiData()

    private fun getPrice(yuan:Double): SpannableStringBuilder {
        // The font size of the span scales by the smaller of width/720 and height/1280. On a
        // 1080x2340 screen that is min(1.5, 1.83) = 1.5, so the 20 px base becomes 30 px.
        val wm: WindowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm: DisplayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val screenWidth: Int = dm.widthPixels//手机屏幕的宽度
        val screenHeight: Int = dm.heightPixels//手机屏幕的高度
        val w: Float = screenWidth / 720.toFloat()
        val h: Float = screenHeight / 1280.toFloat()
        val RATIO: Float = Math.min(w , h)
        // The span covers only the last two characters of the string. If GetBigDecimal gives
        // "12.50", the string is "¥12.50" and "50" is drawn at the scaled size.
        val str = "¥"+GetBigDecimal.getBigDecimal(yuan)
        val spannable= SpannableStringBuilder(str)
        val textSizeSpan=TextAppearanceSpan(null, Typeface.NORMAL, Math.round(20 * RATIO), null, null)
        // The string is never edited after this, so only the start and end positions matter.
        textSizeSpan.let {
            spannable.setSpan(it, str.length-2, str.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE) }
        return spannable
    }
    /**
     * Builds "¥min-¥max" with two spans, one on the last two characters of the whole string and
     * one on the last two of the min part. If GetBigDecimal gives "12.50" and "30.00", then "50"
     * and "00" get the scaled size.
     */
    private fun getPrice2(yuan:Double,maxYuan:Double): SpannableStringBuilder {
        val wm: WindowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm: DisplayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(dm)
        val screenWidth: Int = dm.widthPixels//手机屏幕的宽度
        val screenHeight: Int = dm.heightPixels//手机屏幕的高度
        val w: Float = screenWidth / 720.toFloat()
        val h: Float = screenHeight / 1280.toFloat()
        val RATIO: Float = Math.min(w , h)
        val str1 = "¥"+GetBigDecimal.getBigDecimal(yuan)
        val str2 = "-¥"+GetBigDecimal.getBigDecimal(maxYuan)
        val str = str1+str2
        val spannable= SpannableStringBuilder(str)
        val textSizeSpan=TextAppearanceSpan(null, Typeface.NORMAL, Math.round(20 * RATIO), null, null)
        textSizeSpan.let {
            spannable.setSpan(it, str.length-2, str.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE) }
        // A second span object is needed because attaching the same span instance again to a
        // Spannable only moves it to the new range.
        val textSizeSpan2=TextAppearanceSpan(null, Typeface.NORMAL, Math.round(20 * RATIO), null, null)
        textSizeSpan2.let {
            spannable.setSpan(it, str1.length-2, str1.length,Spanned.SPAN_EXCLUSIVE_INCLUSIVE) }
        return spannable
    }
    override fun setShipType(s: Int) {
        this.shipType = s
    }

    /**
     * Stays -1 until setShipType runs, and is sent as "shipType" by both popups.
     */
    private  var shipType:Int = -1
    /**
     * Collects what the spec picker needs: attributes from setSpecMapList for SkuAdapters, and
     * productStocks from setSpecChache for Sku.skuCollection.
     */
    private  var testData: ProductModel =
            ProductModel()

    override fun setGoodTypeName(s: String) {
        this.goodTypeName = s
    }

    /**
     * These urls go to the adapter as given, without the host prefix that setGoodsMainPicList adds
     * to main pictures.
     */
    override fun setGoodsDetailPicList(list: List<IntegralGoodDetailBean.GoodMainPic>) {
        val mUrl = arrayListOf<String>()
        list.forEach {
            mUrl.add(it.url)
        }
        val goodDetailImgAdapter = GoodDetailImgAdapter(this,mUrl)
        val lvGoodDetail=findViewById<LinearLayoutForListView>(R.id.lvGoodDetail)
        lvGoodDetail.setAdapter(goodDetailImgAdapter)
    }

    /**
     * Each value is turned back into a JSON string and parsed with Gson into a BaseSkuModel
     * through the TypeToken type. It is then stored under the same key in testData.productStocks,
     * so those keys must match what Sku.skuCollection expects.
     */
    override fun setSpecChache(jsonObject: JsonObject) {
        val testType =
                object : TypeToken<BaseSkuModel>() {

                }.type
        val gson= Gson()
        specChace = jsonObject
        specChace.keySet()?.iterator()?.forEach{
            key ->
            val list= gson.fromJson<BaseSkuModel>(specChace.get(key).toString(),testType)
            testData.productStocks.put(key,list)
        }
    }
    private var specMapList = ArrayList<IntegralGoodDetailBean.GoodDeatail.SpecMap>()
    private  var specName: Array<String?>  = Array(3, { i -> "" })
    /**
     * specMapList keeps growing across calls, while specName is rebuilt to the new list's size.
     * The initial three-slot array is what the confirm bundle sends if this never runs.
     */
    override fun setSpecMapList(list: List<IntegralGoodDetailBean.GoodDeatail.SpecMap>) {
        specMapList.addAll(list)
        specName =  Array(list.size, { i -> "" })
        for (item in 0 until list.size){
            specName[item] = list[item].specName
        }

        // Each spec becomes one AttributesEntity, inserted at the spec's index. Its members keep
        // specId, valueId and valueName in the order the server listed the values.
        for (item in list.indices){
            val entity=ProductModel.AttributesEntity()
            for (i in 0 until list[item].specValueList.size){
                entity.attributeMembers.add(i,ProductModel.AttributesEntity.AttributeMembersEntity(
                list[item].specId, list[item].specValueList[i].valueId, list[item].specValueList[i].valueName ) )
            }
            entity.name = list[item].specName
            testData.attributes.add(item,entity)
        }
    }
    /**
     * The first call inflates the popup, binds its views into fields, wires the listeners and
     * caches the PopupWindow in mUiData. Later calls only dim the window and show it again,
     * keeping the last quantity and selections. Both popup builders share that cache, so whichever
     * runs first fixes the popup for this activity.
     */
    private  fun showBottomSheetDialog() {
        if (mUiData.bottomSheetDialog==null) {
            mUiData.selectedEntities.clear()
            val view=layoutInflater.inflate(R.layout.dialog_integral_mall_choose_format, null)
            val dimcfRecyler=view.findViewById<View>(R.id.dimcfRecyler) as RecyclerView
            dimcfChooseText=view.findViewById(R.id.dimcfChooseText)
            dimcfMoney=view.findViewById(R.id.dimcfMoney)
            dimcfPoints=view.findViewById(R.id.dimcfPoints)
            dimcfIv=view.findViewById(R.id.dimcfIv)
            ivJianHao=view.findViewById(R.id.ivJianHao)
            ivJiaHao=view.findViewById(R.id.ivJiaHao)
            tvAmount=view.findViewById(R.id.tvAmount)
            // urls already carry the image host prefix
            GlideImageUtil.loadWebImage(this,urls[0],dimcfIv)
            rlConfirm=view.findViewById(R.id.rlConfirm)
            rlConfirm?.setOnClickListener(View.OnClickListener {
                // An empty configValue splits into one empty piece, so value is an empty array and
                // the loop does not run.
                val mConfig=configValue.split(" ")
                val value : Array<String?> = Array(mConfig.size-1, {i->""})
                for (i in 0..mConfig.size-2){
                    value[i]=mConfig[i].substring(1,mConfig[i].length-1)
                }
                val bundle=Bundle()

                when {
                    // The amount is checked for blankness before toInt. The text watcher has
                    // already clamped non-empty input into 1..999.
                    StringUtils.isBlank(tvAmount?.text.toString()) -> {
                        showCustomToast("请输入购买数量")
                    }
                    else -> {
                        bundle.putInt("amount", tvAmount?.text.toString().toInt())
                        bundle.putString("goodId" ,goodId)
                        val tvGoodTitle=findViewById<TextView>(R.id.tvGoodTitle)
                        bundle.putString("goodName" , tvGoodTitle.text.toString())
                        bundle.putString("goodType",goodTypeId)
                        bundle.putString("goodTypeName",goodTypeName)
                        bundle.putDouble("goodPrice",goodPrice)
                        bundle.putDouble("integral",goodIntegral)
                        bundle.putInt("shipType",shipType)
                        bundle.putStringArray("specName",specName)
                        bundle.putStringArray("specValue",value)
                        bundle.putString("url",goodUrl)
                        openActivity(IntegralMallConfirmOrderActivity::class.java,bundle)
                        // Dismissing fires the dismiss listener below, which restores the window
                        // alpha dimmed before showing.
                        if (mUiData.bottomSheetDialog!=null){
                            mUiData.bottomSheetDialog.dismiss()
                        }
                    }
                }
            })
            // The confirm bar starts disabled and is enabled only through onItemConfig once the
            // adapter reports a matching choice.
            rlConfirm?.isClickable = false
            // compareTo ignores scale, so "10" and "10.00" count as equal and show one price
            // instead of a range.
            when(BigDecimal(minProPrice1).compareTo(BigDecimal(maxProPrice1))){
                0->{
                    dimcfMoney?.setText(getPrice(minProPrice1.toDouble()))
                }
                else->{
                    dimcfMoney?.setText(getPrice2(minProPrice1.toDouble(),maxProPrice1.toDouble()))
                }
            }
            // The quantity field's initial text from the layout must be numeric, or setDialogIv
            // throws while the popup is being built.
            setDialogIv(tvAmount?.text.toString())
            // No bound check is made here. setText fires the text watcher, which clamps into
            // 1..999, and setDialogIv disables this button once 999 is reached.
            ivJiaHao?.setOnClickListener(View.OnClickListener {
                when {
                    StringUtils.isBlank(tvAmount?.text.toString()) -> {
                        showCustomToast("购买数量不能为空")
                    }
                    else -> {
                        var s = tvAmount?.text.toString().toInt()
                        s += 1
                        tvAmount?.setText(""+s)
                        tvAmount?.setSelection(tvAmount?.text?.toString()?.length ?: 0)
                        setDialogIv(""+s)
                    }
                }
            })
            ivJianHao?.setOnClickListener(View.OnClickListener {
                when {
                    StringUtils.isBlank(tvAmount?.text.toString()) -> {
                        showCustomToast("购买数量不能为空")
                    }
                    else -> {
                        var s = tvAmount?.text.toString().toInt()
                        s -= 1
                        tvAmount?.setText(""+s)
                        tvAmount?.setSelection(tvAmount?.text?.toString()?.length ?: 0)
                        setDialogIv(""+s)
                    }
                }
            })
            // Only ENTER on ACTION_DOWN is consumed (true), where the typed quantity is clamped
            // and rewritten. Every other key returns false so the EditText handles it as usual.
            tvAmount?.setOnKeyListener(object :View.OnKeyListener{
                override fun onKey(p0: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    return when {
                        keyCode == KeyEvent.KEYCODE_ENTER&&null!=event&&KeyEvent.ACTION_DOWN==event.action -> {
                            when {
                                StringUtils.isBlank(tvAmount?.text.toString()) -> {
                                    showCustomToast("请输入购买数量")
                                }
                                else -> {
                                    var s = tvAmount?.text.toString().toInt()
                                    when {
                                        s <= 1 -> s=1
                                        s >= 999 -> s = 999
                                    }
                                    tvAmount?.setText(""+s)
                                    setDialogIv(""+s)
                                }
                            }

                            true
                        }
                        else -> {
                            false
                        }
                    }

                }
            })
            tvAmount?.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(p0: Editable?) {
                }
                override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    when {
                        s?.length==0 -> {
                        }
                        else -> {
                            // clampedAmount keeps the clamped value in a field because the handler
                            // reads it later. Empty text is skipped, so clearing the field leaves
                            // clampedAmount at its previous value.
                            clampedAmount = Integer.parseInt(s?.toString())
                            // Only values outside the open range (1, 999) go through the handler.
                            // For example, typing "0" becomes 1 and "1200" becomes 999, while "1"
                            // is rewritten to itself. Values in between only refresh the buttons.
                            when {
                                clampedAmount <= 1 -> {
                                    clampedAmount = 1
                                    val msg = Message()
                                    msg.what = 1
                                    // The rewrite is posted rather than done here because the
                                    // TextWatcher contract forbids changing the text from inside
                                    // onTextChanged.
                                    handler.sendMessage(msg)
                                }
                                clampedAmount >= 999 -> {
                                    clampedAmount = 999
                                    val msg = Message()
                                    msg.what = 1
                                    handler.sendMessage(msg)
                                }
                            }
                            setDialogIv(""+clampedAmount)
                        }
                    }
                }

            })
            // Shows the minimum points from setTvPoints until a SKU choice calls onItemUpdata.
            dimcfPoints?.setText("积分可兑换"+minUsedIntegral1)
            // The adapter gets the same mUiData, so selections made in the list land in the state
            // this activity reads.
            val adapter= SkuAdapters(
                testData.attributes,
                this, mUiData)
            dimcfRecyler.adapter = adapter
            // mLayoutManager is created once in initEventAndData, and this branch attaches it only
            // once because the popup is cached after the first build.
            dimcfRecyler.layoutManager = mLayoutManager
            mUiData.result = Sku.skuCollection(testData.productStocks)
            // The popup is focusable so the quantity field can take keyboard input. It fills the
            // width and wraps its content height.
            mUiData.bottomSheetDialog = PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            mUiData.bottomSheetDialog.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mUiData.bottomSheetDialog.setOutsideTouchable(false)
            mUiData.bottomSheetDialog.isFocusable = true

            // Restores full opacity on every dismissal, pairing with the backgroundAlpha(0.5f)
            // before each show.
            mUiData.bottomSheetDialog.setOnDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    backgroundAlpha(1f)
                }
            })
            backgroundAlpha(0.5f)
            // llChoose only supplies the window token; Gravity.BOTTOM places the popup at the
            // bottom of the screen.
            mUiData.bottomSheetDialog.showAtLocation(findViewById<View>(R.id.llChoose), Gravity.BOTTOM, 0, 0)
            mUiData.bottomSheetDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)

        }else{
            backgroundAlpha(0.5f)
            mUiData.bottomSheetDialog.showAtLocation(findViewById<View>(R.id.llChoose), Gravity.BOTTOM, 0, 0)
            mUiData.bottomSheetDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)

        }
    }

    /**
     * Builds the popup for a product without spec choice: the spec list and choice text are
     * hidden, a blank area is shown, and confirm works at once. Price and points come from
     * proPrice and usedIntegral, and the picture from surl.
     */
    private  fun showBottomSheetDialog2() {
        if (mUiData.bottomSheetDialog==null) {
            mUiData.selectedEntities.clear()
            val view=layoutInflater.inflate(R.layout.dialog_integral_mall_choose_format, null)
            val dimcfRecyler=view.findViewById<View>(R.id.dimcfRecyler) as RecyclerView
            dimcfChooseText=view.findViewById(R.id.dimcfChooseText)
            val dimcf_blank=view.findViewById<View>(R.id.dimcf_blank) as RelativeLayout
            dimcfMoney=view.findViewById(R.id.dimcfMoney)
            dimcfPoints=view.findViewById(R.id.dimcfPoints)
            dimcfIv=view.findViewById(R.id.dimcfIv)
            ivJianHao=view.findViewById(R.id.ivJianHao)
            ivJiaHao=view.findViewById(R.id.ivJiaHao)
            tvAmount=view.findViewById(R.id.tvAmount)
            GlideImageUtil.loadWebImage(this,"https://app.mall.example/"+surl,dimcfIv)
            rlConfirm=view.findViewById(R.id.rlConfirm)
            dimcfRecyler.visibility = View.GONE
            dimcf_blank.visibility = View.VISIBLE
            dimcfChooseText?.visibility=View.GONE
            rlConfirm?.setOnClickListener(View.OnClickListener {

                when {
                    StringUtils.isBlank(tvAmount?.text.toString()) -> {
                        showCustomToast("请输入购买数量")
                    }
                    else -> {
                        // The confirm screen still receives spec arrays, here each a single empty
                        // string.
                        val value : Array<String?> = Array(1, {i->""})
                        val value2 : Array<String?> = Array(1, {i->""})
                        val bundle=Bundle()
                        bundle.putInt("amount", tvAmount?.text.toString().toInt())
                        bundle.putString("goodId" ,goodId)
                        val tvGoodTitle=findViewById<TextView>(R.id.tvGoodTitle)
                        bundle.putString("goodName" , tvGoodTitle.text.toString())
                        bundle.putString("goodType",goodTypeId)
                        bundle.putString("goodTypeName",goodTypeName)
                        bundle.putDouble("goodPrice",proPrice)
                        bundle.putDouble("integral",usedIntegral)
                        bundle.putInt("shipType",shipType)
                        bundle.putStringArray("specName",value2)
                        bundle.putStringArray("specValue",value)
                        bundle.putString("url",surl)
                        openActivity(IntegralMallConfirmOrderActivity::class.java,bundle)
                        if (mUiData.bottomSheetDialog!=null){
                            mUiData.bottomSheetDialog.dismiss()
                        }
                    }
                }
            })
            // With no spec to pick, the confirm bar is enabled and coloured at build time.
            rlConfirm?.isClickable = true
            rlConfirm?.setBackgroundResource(R.color.appBg)
            dimcfMoney?.setText(getPrice(proPrice))
            setDialogIv(tvAmount?.text.toString())
            ivJiaHao?.setOnClickListener(View.OnClickListener {
                when {
                    StringUtils.isBlank(tvAmount?.text.toString()) -> {
                        showCustomToast("购买数量不能为空")
                    }
                    else -> {
                        var s = tvAmount?.text.toString().toInt()
                        s += 1
                        tvAmount?.setText(""+s)
                        tvAmount?.setSelection(tvAmount?.text?.toString()?.length ?: 0)
                        setDialogIv(""+s)
                    }
                }

            })
            ivJianHao?.setOnClickListener(View.OnClickListener {
                when {
                    StringUtils.isBlank(tvAmount?.text.toString()) -> {
                        showCustomToast("购买数量不能为空")
                    }
                    else -> {
                        var s = tvAmount?.text.toString().toInt()
                        s -= 1
                        tvAmount?.setText(""+s)
                        tvAmount?.setSelection(tvAmount?.text?.toString()?.length ?: 0)
                        setDialogIv(""+s)
                    }
                }
            })
            tvAmount?.setOnKeyListener(object :View.OnKeyListener{
                override fun onKey(p0: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    return when {
                        keyCode == KeyEvent.KEYCODE_ENTER&&null!=event&&KeyEvent.ACTION_DOWN==event.action -> {
                            when {
                                StringUtils.isBlank(tvAmount?.text.toString()) -> {
                                    showCustomToast("请输入购买数量")
                                }
                                else -> {
                                    var s = tvAmount?.text.toString().toInt()
                                    when {
                                        s <= 1 -> s=1
                                        s >= 999 -> s = 999
                                    }
                                    tvAmount?.setText(""+s)
                                    setDialogIv(""+s)
                                }
                            }
                            true
                        }
                        else -> {
                            false
                        }
                    }

                }
            })
            tvAmount?.addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(p0: Editable?) {
                }
                override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    when {
                        s?.length==0 -> {
                        }
                        else -> {
                            // Same clamping as the spec popup. Values at or beyond 1 and 999 are
                            // rewritten through the handler after this callback returns.
                            clampedAmount = Integer.parseInt(s?.toString())
                            when {
                                clampedAmount <= 1 -> {
                                    clampedAmount = 1
                                    val msg = Message()
                                    msg.what = 1
                                    handler.sendMessage(msg)
                                }
                                clampedAmount >= 999 -> {
                                    clampedAmount = 999
                                    val msg = Message()
                                    msg.what = 1
                                    handler.sendMessage(msg)
                                }
                            }
                            setDialogIv(""+clampedAmount)
                        }
                    }
                }

            })
            // Shows the first SKU's points from setSpecPriceChacheList, not the minimum from
            // setTvPoints.
            dimcfPoints?.setText("积分可兑换"+usedIntegral)
            mUiData.bottomSheetDialog = PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            mUiData.bottomSheetDialog.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mUiData.bottomSheetDialog.setOutsideTouchable(false)
            mUiData.bottomSheetDialog.isFocusable = true
            mUiData.bottomSheetDialog.setOnDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    backgroundAlpha(1f)
                }
            })
            backgroundAlpha(0.5f)
            mUiData.bottomSheetDialog.showAtLocation(findViewById<View>(R.id.llChoose), Gravity.BOTTOM, 0, 0)
            mUiData.bottomSheetDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)
        }else{
            backgroundAlpha(0.5f)
            mUiData.bottomSheetDialog.showAtLocation(findViewById<View>(R.id.llChoose), Gravity.BOTTOM, 0, 0)
            mUiData.bottomSheetDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)
        }
    }
    /**
     * Activity背景添加阴影效果
     */
    private fun backgroundAlpha(bgAlpha: Float) {
        // Changes the alpha of the whole activity window: 0.5 dims it behind a popup and 1
        // restores it.
        val lp = window.attributes
        lp.alpha = bgAlpha  // 0.0-1.0
        window.attributes = lp
    }
    /**
     * Both strings must parse as BigDecimal. Equal values, ignoring scale, show one price;
     * otherwise a range is shown. The raw strings are kept for the spec popup's first build.
     */
    override fun setTvMoney(minProPrice: String, maxProPrice: String) {
        when(BigDecimal(minProPrice).compareTo(BigDecimal(maxProPrice))){
            0->{
                val tvMoney=findViewById<TextView>(R.id.tvMoney)
                tvMoney.text = getPrice(minProPrice.toDouble())
            }
            else->{
                val tvMoney=findViewById<TextView>(R.id.tvMoney)
                tvMoney.text = getPrice2(minProPrice.toDouble(),maxProPrice.toDouble())
            }
        }
        minProPrice1=minProPrice
        maxProPrice1=maxProPrice
    }

    /**
     * Only the minimum is kept for later, since the spec popup shows just that value until a SKU
     * is chosen.
     */
    override fun setTvPoints(minUsedIntegral: String, maxUsedIntegral: String) {
        when(BigDecimal(minUsedIntegral).compareTo(BigDecimal(maxUsedIntegral))){
            0->{
                val tvPoints=findViewById<TextView>(R.id.tvPoints)
                tvPoints.text = "积分可抵扣¥"+minUsedIntegral
            }
            else->{
                val tvPoints=findViewById<TextView>(R.id.tvPoints)
                tvPoints.text = "积分可抵扣¥"+minUsedIntegral+"-"+maxUsedIntegral
            }
        }
        minUsedIntegral1=minUsedIntegral
    }

    override fun setTvPrice(minMarkPrice: String, maxMarkPrice: String) {
        when(BigDecimal(minMarkPrice).compareTo(BigDecimal(maxMarkPrice))){
            0->{
                val tvPrice=findViewById<TextView>(R.id.tvPrice)
                tvPrice.text = "¥"+minMarkPrice
            }
            else->{
                val tvPrice=findViewById<TextView>(R.id.tvPrice)
                tvPrice.text = "¥"+minMarkPrice+"-"+maxMarkPrice
            }
        }
        val tvPrice=findViewById<TextView>(R.id.tvPrice)
        // The strike-through flag is ORed into the existing paint flags, so repeated calls leave
        // it set and keep the other flags.
        tvPrice.paint.flags=tvPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    override fun setGoodsName(s: String) {
        val tvGoodTitle=findViewById<TextView>(R.id.tvGoodTitle)
        tvGoodTitle.text = s
    }

    /**
     * urls is cleared first, so a reload replaces the slider pictures instead of adding to them.
     * surl keeps the first raw path without the host prefix, and an empty list throws on list[0].
     */
    override fun setGoodsMainPicList(list: List<IntegralGoodDetailBean.GoodMainPic>) {
        urls.clear()
        surl = list[0].url
        list.forEach {
            urls.add("https://app.mall.example/"+it.url)
        }
        val sv=findViewById<SlideView>(R.id.sv)
        sv.setImageUris(urls)
    }
    /**
     * Entries carry the host prefix. They feed the slider and the spec popup's first picture, and
     * onItemUpdata strips the prefix again for its fallback.
     */
    var urls= arrayListOf<String>()
    var surl = ""
    var goodId: String = ""
    /**
     * Each attribute becomes one "name:value" line in the parameter list.
     */
    override fun setGoodsAttrList(list: List<IntegralGoodDetailBean.GoodAttr>) {
        val mUrl = arrayListOf<String>()
        list.forEach  {
            mUrl.add(it.attributeName+":"+it.attributeValue)
        }
        val mGoodParameterAdapter = GoodDetailParameterAdapter(this,mUrl)
        val lvGoodParameter=findViewById<LinearLayoutForListView>(R.id.lvGoodParameter)
        lvGoodParameter.setAdapter(mGoodParameterAdapter)
    }

    override fun getLayout(): Int = R.layout.activity_integral_mall_good_detail
    override fun initEventAndData() {
        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The picture frame is made a square as wide as the screen, so the slider's height follows
        // the screen width.
        screenWidth = mWindowManager?.defaultDisplay?.width!!
        val fl=findViewById<FrameLayout>(R.id.fl)
        //获得parent的LayoutParams
        para = fl.layoutParams
        //设置宽高
        para?.height=screenWidth

        para?.width=screenWidth
        //设置给parent的LayoutParams
        fl.layoutParams=para

        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The launching intent must carry a "goodId" extra. Assigning a missing extra to this
        // non-null String throws.
        goodId = intent.getStringExtra("goodId")
        mPresenter?.getGoodDetail(goodId)
        val llChoose=findViewById<LinearLayout>(R.id.llChoose)
        llChoose.setOnClickListener(this)
        val llImmediateBuy=findViewById<LinearLayout>(R.id.llImmediateBuy)
        llImmediateBuy.setOnClickListener(this)
        val ivBigBack=findViewById<ImageView>(R.id.ivBigBack)
        ivBigBack.setOnClickListener(this)
        val scrollview=findViewById<GoodDetailScrollView>(R.id.scrollview)
        scrollview.setOnScrollListener(this)
        // Both fades last 200 ms; onScroll's state flag depends on them not overlapping.
        mAnimation.duration = 200
        mAnimation2.duration = 200
        val ivSmallBack=findViewById<Button>(R.id.ivSmallBack)
        ivSmallBack.setOnClickListener(this)
    }
    fun removeSuspend() {
        // Safe to call more than once, since the field is cleared after removal.
        suspendView?.let { mWindowManager?.removeView(it); suspendView = null }
    }
    override fun onDestroy() {
        super.onDestroy()
        removeSuspend()
    }
    override fun createPresenter() {
        mPresenter = IntegralMallGoodDetailPreImp()
    }

    /**
     * Choose and buy act the same way. An empty stored userId opens the login screen, and any
     * other value asks the presenter for getGoodDetail2 with the current goodId. Both back buttons
     * only call onBackPressed.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.llChoose->{
                val mToken = SharedPreferencesManager.getInstance().getData(mContext, "user","userId")
                when(mToken.length){
                    0->{
                        openActivity(LoginAcitvity::class.java)
                    }
                    else ->{
                        mPresenter?.getGoodDetail2(goodId)
                    }
                }

            }
            R.id.llImmediateBuy->{
                val mToken = SharedPreferencesManager.getInstance().getData(mContext, "user","userId")
                when(mToken.length){
                    0->{
                        openActivity(LoginAcitvity::class.java)
                    }
                    else ->{
                        mPresenter?.getGoodDetail2(goodId)
                    }
                }
            }
            R.id.ivBigBack->{
                onBackPressed()
            }
            R.id.ivSmallBack->{
                onBackPressed()
            }
        }
    }

}
