/*
 * Shows a group-buy product page: a web view renders the description while native views handle the
 * fading title bar, cart badge, menu, service call and the order button. Product data comes either
 * as a serialized intent extra or, when that is absent, from the presenter's getProduct, whose
 * answer arrives in putProduct or noProduct. Tapping the order button starts a chain of presenter
 * checks (sub-account permission, certification, product and plan validity). Each callback either
 * stops with a dialog or toast or calls the next check, and the chain ends in OverbookingActivity
 * with the prepared order. The fields product, canOverBooking and order are shared across these
 * callbacks.
 */
package com.example.djkg.index.productdetail

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.bean.User
import com.example.djkg.index.overbooking.OverbookingActivity
import com.example.djkg.lifecycle.LoginAcitvity
import com.example.djkg.main.MainActivity
import com.example.djkg.me.authentication.AuthenticationActivity
import com.example.djkg.me.authentication.AuthenticationIngStateActivity
import com.example.djkg.util.ProductToOrder
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager
import com.example.djkg.widget.GroupMenu
import com.example.djkg.widget.MyWebView
import com.example.djkg.widget.contactServerDialog.ContactServerDialog
import com.example.djkg.widget.contactServerDialog.OnCallListener
import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener
import kotlinx.android.synthetic.main.activity_group_product_detail.*
import java.math.BigDecimal

class GroupProductDetailActivity : BaseActivity<GroupProductDetailPresenterImpl>() ,
        BaseContract.GroupProductDetailACView {

    /**
     * Created on the first menu tap and reused for later taps.
     */
    var menu: GroupMenu? = null
    var product: GroupGoodBean? = null
    /**
     * Starts true and is then taken from the intent extra or recomputed in putProduct and
     * noProduct; it sets the button colour and decides whether a tap on the order button does
     * anything.
     */
    var canOverBooking = true
    /**
     * Built from product only while canOverBooking is true, and handed to OverbookingActivity
     * under the key "product" once the checks pass.
     */
    var order: ChildOrderModel? = null
    /**
     * Kept as a field so onRequestPermissionsResult and the rationale Snackbar action reach the
     * same manager that phoneCall configured.
     */
    private var permiss: PermissionManager? = null

    override fun getLayout(): Int {
        return R.layout.activity_group_product_detail
    }

    override fun initEventAndData() {
        if (intent.hasExtra("product")) {
            product = intent.getSerializableExtra("product") as GroupGoodBean
            canOverBooking = intent.getBooleanExtra("canOverBooking", true)
            if (canOverBooking) {
                agpdTvOverbook.setBackgroundResource(R.color.appBg)
            } else {
                agpdTvOverbook.setBackgroundResource(R.color.grey)
            }

            if (product != null && canOverBooking) {
                order = ProductToOrder.initOrder(product!!)
            }

            // The page query carries the product fid plus the stored user's orderarea as keyarea;
            // putProduct builds the same query for fetched products.
            agpdWwContent.loadUrl("https://app.vendor.example/group/appDetails.html?fid="+product!!.fid+"&keyarea="+
                    SharedPreferencesManager.getInstance().getData(this,"user","orderarea"))
        }else{
            // Without a product extra only the id is sent; the button colour, order and page load
            // are set later by putProduct or noProduct.
            mPresenter?.getProduct(intent.getStringExtra("fproductid"))
        }

        // The spinner keeps running until onPageFinished hides and stops it.
        agpdPwLoad.spin()

        //启用支持javaScript
        val setting = agpdWwContent.settings
        setting.javaScriptEnabled = true
        //覆盖WebView默认通过第三方或者是系统浏览器打开网页的行为
        agpdWwContent.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                agpdPwLoad.visibility = View.GONE
                agpdPwLoad.stopSpinning()
            }
        }

        agpdWwContent.setMyScrollChangeListener(object :MyWebView.OnScrollChangeListener{
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                // Near the top (t under 10) the bar is transparent with its background layer
                // shown; beyond that the layer is hidden and the blue alpha follows t*0.425, so t
                // = 200 gives alpha 85.
                if (t<10){
                    agpdRlTitle.setBackgroundColor(Color.argb(0, 0, 0, 0))
                    agpdLTitleBg.visibility = View.VISIBLE
                }else if (t<600){
                    agpdLTitleBg.visibility = View.GONE
                    // Alpha grows with scroll, so t = 599 gives 254. From 600 on the bar is
                    // fully opaque.
                    agpdRlTitle.setBackgroundColor(Color.argb((t*0.425).toInt(),24,134,227))
                }else if (t>=600){
                    agpdLTitleBg.visibility = View.GONE
                    agpdRlTitle.setBackgroundColor(Color.argb(255,24,134,227))
                }
            }

            // Reaching either end of the page resets the bar to the same transparent state as t
            // under 10.
            override fun onPageEnd(l: Int, t: Int, oldl: Int, oldt: Int) {
                agpdRlTitle.setBackgroundColor(Color.argb(0, 0, 0, 0))
                agpdLTitleBg.visibility = View.VISIBLE
            }

            override fun onPageTop(l: Int, t: Int, oldl: Int, oldt: Int) {
                agpdRlTitle.setBackgroundColor(Color.argb(0, 0, 0, 0))
                agpdLTitleBg.visibility = View.VISIBLE
            }

        })

        agpdGoToList.setOnClickListener {
            finish()
        }

        apgBtnShopChart.setOnClickListener {
            // An empty stored userId is treated as not logged in, so the login screen opens
            // instead.
            if ("" == SharedPreferencesManager.getInstance().getData(this, "user", "userId")) {
                openActivity(LoginAcitvity::class.java)
            } else {
                val bundle = Bundle()
                // MainActivity receives state 2 in its bundle.
                bundle.putInt("state", 2)
                openActivity(MainActivity::class.java, bundle)
            }
        }

        agpdBtnMenu.setOnClickListener {
            if (menu == null) {
                menu = GroupMenu(this@GroupProductDetailActivity as BaseActivity<BasePresenter<BaseView>>)
            }
            if (menu != null) {
                menu?.show(agpdBtnMenu)
            }
        }

        agpdLlCall.setOnClickListener {
            phoneCall()
        }

        agpdTvOverbook.setOnClickListener {
            if ("" == SharedPreferencesManager.getInstance().getData(this, "user", "userId")) {
                openActivity(LoginAcitvity::class.java)
            } else {
                // When canOverBooking is false the tap is ignored after the login check, matching
                // the grey button.
                if (canOverBooking) {
                    // An empty parentId marks a main account; any other value goes to the
                    // sub-account permission check.
                    if ("" == SharedPreferencesManager.getInstance().getData(this, "user", "parentId")) {
                        //主账号
                        val fold = SharedPreferencesManager.getInstance().getIntData(this, "user", "foldAccount")
                        val certification = SharedPreferencesManager.getInstance().getIntData(this, "user", "certification")
                        //若为折叠账号，进行折叠账号检测
                        if (fold == 1) {
                            mPresenter?.checkProduct(product?.fid,product?.fmktplanchangeid)
                        } else {
                            // Certification codes 0, 10, 12, 20 and 22 go to checkCert, which
                            // fetches the current status; any other value goes straight to
                            // checkProduct.
                            if (certification == 0 || certification == 10 || certification == 12||certification == 20|| certification == 22) {
                                //未认证 进行认证检测
                                mPresenter?.checkCert()
                            } else {
                                //已认证  加入折叠检测
                                mPresenter?.checkProduct(product?.fid,product?.fmktplanchangeid)
                            }
                        }

                    } else {
                        //子账号检测是否有购买权限
                        mPresenter?.checkChildPression()
                    }
                }
            }
        }
    }

    /**
     * Because && binds tighter than ||, this passes for a single id equal to 1, or for exactly two
     * ids where either is 1; with three or more ids it fails even if 1 is among them, and the
     * dialog is shown.
     */
    override fun checkChildPression(user: User) {
        if (user.permissionIds.size == 1 && user.permissionIds[0] == 1||
                user.permissionIds.size==2&&(user.permissionIds[0]==1||user.permissionIds[1]==1)){
            mPresenter?.checkProduct(product?.fid,product?.fmktplanchangeid)
        }else{
            showDialog("该子帐号没有下单权限\n请在主账号设置", "", "确定", null, null)
        }
    }

    /**
     * Zero hides the badge; any other count is shown as its plain number.
     */
    override fun setShopCartCount(count: Int) {
        if (count == 0) {
            agpdTvShopCartCount.visibility = View.GONE
        } else {
            agpdTvShopCartCount.visibility = View.VISIBLE
            agpdTvShopCartCount.setText("" + count)
        }

    }

    /**
     * A plan-change message is split on "&" and its second part is read as the new price. With no
     * second part nothing happens. The exact plan-ended text shows a sold-out toast, and any other
     * text proceeds straight to OverbookingActivity.
     */
    override fun checkProductResult(s: String) {
        if (s.contains("营销方案发生变更")){
            val t = s.split("&")
            if (t.size>1){
                // The group price is used unless it is 0.0, in which case the unit price is
                // compared instead.
                val price = if (product?.fgroupprice==0.0) product?.funitprice else product?.fgroupprice
                // compareTo rather than equals ignores scale, so a new price "3.50" against a
                // stored 3.5 counts as unchanged and the order goes ahead.
                if (BigDecimal(t[1]).compareTo(BigDecimal(price.toString()))!=0){
                    // API 24 and up takes the flag form of Html.fromHtml; older versions use the
                    // one-argument form. The new price is shown in red after the old one.
                    showDialog(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        Html.fromHtml("该商品价格发生变化<br />原价："+price+" 元/m²    <font color=\"#E25948\">现价：" + t[1] + " 元/m²</font>", FROM_HTML_MODE_LEGACY)
                    else
                        Html.fromHtml("该商品价格发生变化<br />原价："+price+" 元/m²    <font color=\"#E25948\">现价：" + t[1] + " 元/m²</font>"),
                        "取消", "继续下单", null,
                            object : OnConfirmListener{
                                override fun confirm() {
                                    // Confirming refetches the product; putProduct then rebuilds
                                    // order with the new data, and the user taps the order button
                                    // again.
                                    mPresenter?.getProduct(product!!.fid)
                                }
                            })
                }else{
                    val bundle = Bundle()
                    bundle.putSerializable("product",order)
                    openActivity(OverbookingActivity::class.java,bundle)
                }
            }
        }else if ("营销方案结束"==s){
            showCustomToast("该产品已抢光")
        }else{
            val bundle = Bundle()
            bundle.putSerializable("product",order)
            openActivity(OverbookingActivity::class.java,bundle)
        }
    }

    /**
     * The fresh certification is stored first, so later taps in initEventAndData read the updated
     * value from preferences.
     */
    override fun checkCertResult(user: User) {
        SharedPreferencesManager.getInstance().putIntData(this,"user","certification",user.fcertification)
        val certification = SharedPreferencesManager.getInstance().getIntData(this, "user", "certification")
        if (certification == 0 || certification == 12|| certification == 22) {
            showDialog("您的账号未认证，是否认证", object : OnConfirmListener {
                override fun confirm() {
                    val bundle = Bundle()
                    bundle.putInt("num", 2)
                    bundle.putInt("from", 10000)//跳转标志
                    openActivity(AuthenticationActivity::class.java, bundle)
                }
            })
        } else if (certification == 10|| certification == 20) {
            showDialog("您的账号认证中", object : OnConfirmListener {
                override fun confirm() {
                    val bundle = Bundle()
                    bundle.putInt("tag", certification/10)
                    openActivity(AuthenticationIngStateActivity::class.java, bundle)
                }
            })
        } else {
            // Any other code counts as certified and continues to the product check.
            mPresenter?.checkProduct(product!!.fid,product!!.fmktplanchangeid)
        }
    }

    /**
     * Called when the requested product is not available: a toast is shown, the activity is
     * finished and ordering is turned off.
     */
    override fun noProduct() {
        showCustomToast("该产品已下架")
        finish()
        agpdWwContent.loadUrl("https://app.vendor.example/group/appDetails.html?fid=''&keyarea="+SharedPreferencesManager.getInstance().getData(this,"user","orderarea"))
        canOverBooking = false
        if (canOverBooking) {
            agpdTvOverbook.setBackgroundResource(R.color.appBg)
        } else {
            agpdTvOverbook.setBackgroundResource(R.color.grey)
        }
    }

    /**
     * Receives the product fetched by getProduct, then recomputes from its timestamps whether
     * ordering is open.
     */
    override fun putProduct(childOrderModel: GroupGoodBean) {
        product = childOrderModel
        agpdWwContent.loadUrl("https://app.vendor.example/group/appDetails.html?fid="+product!!.fid+"&keyarea="+SharedPreferencesManager.getInstance().getData(this,"user","orderarea"))
        //折叠上一次 倒数时间
        if (product != null) {
            // The fold countdown mark is the start time minus fcutdowntime hours in milliseconds,
            // so 24 gives start minus 86,400,000. The "!!" throws if the field is null.
            product!!.fcutdowntimeLong = product!!.fcutdowntime!!.let { product!!.fstarttimeLong - BigDecimal(3600000).multiply(BigDecimal(it)).toLong() }
        }
        //提前上一次 倒数时间
        if (product != null) {
            // The ahead mark is computed the same way from faheadtime.
            product!!.faheadtimeLong = product!!.faheadtime!!.let { product!!.fstarttimeLong - BigDecimal(3600000).multiply(BigDecimal(it)).toLong() }
        }

        // Only fisExistScheme 2 together with fOpenGroup 2 can open ordering; every other
        // combination leaves it closed.
        if (product?.fisExistScheme==2){
            if (product?.fOpenGroup==2){
                // Type 1 is open only strictly between start and end while fSoldNum is below
                // fmaxarea. For example, start 1000, end 5000, systime 3000 and 80 sold of 100
                // gives open. The cutdown-to-ahead and ahead-to-start windows close ordering just
                // like the final else.
                if (product?.fgrouptype==1){
                    // 折叠拼团  判断时间段
                    if (product!!.systimeLong>product!!.fcutdowntimeLong&&product!!.systimeLong<product!!.faheadtimeLong){
                        canOverBooking = false
                    }else if (product!!.systimeLong>product!!.faheadtimeLong&&product!!.systimeLong<product!!.fstarttimeLong){
                        canOverBooking = false
                    }else if (product!!.systimeLong>product!!.fstarttimeLong&&product!!.systimeLong<product!!.fendtimeLong){
                        canOverBooking = (product!!.fSoldNum < product!!.fmaxarea)
                    }else{
                        canOverBooking = false
                    }
                }else{
                    //先折叠后拼团  判断时间段
                    if (product!!.systimeLong>product!!.fcutdowntimeLong&&product!!.systimeLong<product!!.faheadtimeLong){
                        canOverBooking = false
                    }else if (product!!.systimeLong>product!!.faheadtimeLong&&product!!.systimeLong<product!!.fstarttimeLong){
                        canOverBooking = false
                    }else if (product!!.systimeLong>product!!.fstarttimeLong
                            &&product!!.systimeLong<product!!.flimitedtimeLong
                            &&product!!.systimeLong<product!!.fendtimeLong){
                        canOverBooking = true
                    }else{
                        canOverBooking = false
                    }
                }
            }else{
                // 普通拼团
                canOverBooking = false
            }
        }else{
            //不对应营销方案
            canOverBooking = false
        }

        if (canOverBooking) {
            agpdTvOverbook.setBackgroundResource(R.color.appBg)
        } else {
            agpdTvOverbook.setBackgroundResource(R.color.grey)
        }

        // The order is rebuilt only when ordering is open; otherwise any earlier order is left in
        // place but the button ignores taps.
        if (product != null && canOverBooking) {
            order = ProductToOrder.initOrder(product!!)
        }
    }

    companion object {

        /**
         * Request code that PermissionManager uses for the phone permission request.
         */
        val CALL_PHONE = 1
    }

    /**
     * Asks for CALL_PHONE before showing the service dialog. Its call action fires ACTION_CALL,
     * logs a SecurityException if one is thrown, and dismisses the dialog either way. Denial shows
     * a toast. The rationale Snackbar stays until its action re-requests with setIsPositive(true).
     */
    fun phoneCall() {

        permiss = PermissionManager.with(this)
                .addRequestCode(CALL_PHONE)
                .permissions(Manifest.permission.CALL_PHONE)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        var dialog = ContactServerDialog(this@GroupProductDetailActivity)
                        dialog.setPhoneNumber("400-555-0100")
                        dialog.setOnCallListener(object :OnCallListener{
                            override fun call() {
                                try {
                                    startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-555-0100")))
                                }catch (e:SecurityException){
                                    e.printStackTrace()
                                }
                                dialog.dismiss()
                            }
                        })
                        dialog.show()
                    }

                    override fun onDenied() {
                        showToast("电话权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<String>) {
                        Snackbar.make(agpdTvOverbook, "获取电话权限，可为您自动拨打电话", Snackbar.LENGTH_INDEFINITE).setAction("获取权限",
                                object : View.OnClickListener {
                                    override fun onClick(view: View) {
                                        permiss?.setIsPositive(true)
                                        permiss?.request()
                                    }
                                }).show()
                    }
                }).request()
    }

    /**
     * Results go to the manager built in phoneCall; if that never ran, permiss is null and the
     * result is dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permiss?.onPermissionResult(permissions, grantResults)
    }

    override fun createPresenter() {
        mPresenter = GroupProductDetailPresenterImpl()
    }

    /**
     * The cart count is refreshed on every resume for logged-in users, and the answer comes back
     * through setShopCartCount.
     */
    override fun onResume() {
        super.onResume()
        if ("" != SharedPreferencesManager.getInstance().getData(this, "user", "userId")) {
            mPresenter?.getShopCartCount()
        }
    }
}
