/*
 * Lets the user pick an area from a list and returns the choice to the calling screen. The list is
 * a sticky-header RecyclerView with a letter side bar that jumps to the first entry for a letter.
 * The presenter fills the list through refreshList, and a tap on a data row sends back its name
 * and code with result code 1. Alongside, the screen asks for coarse location permission; when it
 * is granted, a one-shot AMap location runs and the located city is passed to the adapter.
 * locationInit must run before getPermission, because the grant callback starts the client that
 * locationInit creates.
 */
package com.example.djkg.index.area

import android.Manifest.permission
import android.content.Intent
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BaseContract
import com.example.djkg.index.fragment.AreaCheckPresenterImpl
import com.example.djkg.me.address.AddressNewActivity
import com.example.djkg.util.SharedPreferencesManager
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager
import com.example.djkg.widget.contactrecycler.ContactRecyclerAdapter
import com.example.djkg.widget.contactrecycler.InfoBean
import com.example.djkg.widget.contactrecycler.OnRecyclerViewListener
import com.example.djkg.widget.contactrecycler.SideBar
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import kotlinx.android.synthetic.main.activity_area_check.*
import org.json.JSONArray

class AreaCheckActivity : BaseActivity<AreaCheckPresenterImpl>(), BaseContract.AreaCheckAcView, AMapLocationListener {

    /**
     * refreshList clears and refills this list in place instead of replacing it, since this same
     * object is handed to mAdapter's constructor.
     */
    private var data: MutableList<InfoBean> = ArrayList()
    private var mAdapter = ContactRecyclerAdapter(this, data)
    private var mLayoutManager = LinearLayoutManager(this)//布局管理器

    override fun getLayout(): Int {
        return R.layout.activity_area_check
    }

    override fun initEventAndData() {
        shlIBBack.setOnClickListener { finish() }
        shlTvTitle.text = "当前地区-${intent.getStringExtra("choosed")}"
        aacTvChoosed.text = intent.getStringExtra("choosed")

        // Reads the saved area history and writes it back. A missing value, stored as an empty
        // string, becomes an empty JSON array, so afterwards the stored value is always a valid
        // array ("[]" when there is none).
        SharedPreferencesManager.getInstance().let {
            val json = it.getData(this, "area", "history")
            var history = if ("" != json) {
                JSONArray(json)
            } else {
                JSONArray()
            }
            it.putData(this, "area", "history", history.toString())
        }

        aacRvArealist.setHasFixedSize(true)
        mAdapter.setOnRecyclerViewListener(object : OnRecyclerViewListener {
            override fun onItemLongClick(position: Int): Boolean {
                return false
            }

            override fun onItemClick(position: Int) {
                // The first two adapter positions don't map to entries in data, so the data index
                // is position minus 2: tapping position 5 returns data[3].
                if (position > 1) {
                    var intent = Intent()
                    intent.putExtra("name", data[position - 2].name)
                    intent.putExtra("code", data[position - 2].fcitycode.toString())
                    // The caller gets result code 1 with extras "name" and "code", and the code is
                    // converted to a String.
                    setResult(1, intent)
                    finish()
                }
            }
        })

        aacRvArealist.layoutManager = mLayoutManager
        aacRvArealist.addItemDecoration(StickyRecyclerHeadersDecoration(mAdapter))
        aacRvArealist.adapter = mAdapter

        // The presenter receives the list to load. Its contents are replaced through refreshList,
        // the view callback below.
        mPresenter?.getAreaDate(data)

        aacSbPin.setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                //该字母首次出现的位置
                val position = mAdapter.getPositionForSection(s.toUpperCase()[0])
                if (position != -1) {
                    aacRvArealist.layoutManager.scrollToPosition(position)
                }
            }
        })

        // Order matters: onGranted calls startLocation through ?., so without an earlier
        // locationInit the client would be null and no location would run.
        locationInit()
        getPermission()
    }

    override fun createPresenter() {
        setMPresenter(AreaCheckPresenterImpl())
    }

    override fun onDestroy() {
        // Releases the AMap client before the activity itself is torn down.
        mLocationClient?.onDestroy()
        super.onDestroy()
        overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_in_bottom)
    }

    override fun refreshList(data: MutableList<InfoBean>) {
        // Inside this method the parameter shadows the field, so the bare name data below refers
        // to the incoming list and this.data refers to the field.
        this.data.clear()
        this.data.addAll(data)
        mAdapter.notifyDataSetChanged()

        // Collects the distinct first pinyin letters in order of first appearance, without
        // sorting: pinyins "beijing", "baoding", "shanghai" give ["b", "s"].
        var sides = ArrayList<String>()
        for (i in 0 until data.size) {
            if (!sides.contains(data[i].pinyin[0].toString()))
                sides.add(data[i].pinyin[0].toString())
        }
        // Builds a String array of the same size and copies each letter into it, because the side
        // bar takes an Array rather than a list.
        var sideA = Array(sides.size, { i -> i.toString() })
        for (i in 0 until sides.size) {
            sideA[i] = sides[i]
        }
        aacSbPin.setSideChar(sideA)
    }

    //----------------------------------------------以下是定位部分-----------------------------------------------------------

    var mLocationClient: AMapLocationClient? = null    //声明AMapLocationClient类对象
    private var mLocationOption: AMapLocationClientOption? = null   //声明mLocationOption对象

    //定位参数初始化
    fun locationInit() {
        // The client is built with the application context rather than the activity.
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationOption = AMapLocationClientOption()
        mLocationClient?.setLocationListener(this)

        //设置定位模式为高精度模式
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption?.isNeedAddress = true
        // 设置是否只定位一次, 默认为false
        mLocationOption?.isOnceLocation = true
        // 设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption?.isMockEnable = false
        // 设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption?.interval = 2000
        //给定位客户端对象设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)
    }

    //定位回调
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // An errorCode of 0 means success. A null location is ignored silently.
            if (amapLocation.errorCode == 0) {
                // Keeps the first four characters of adCode, e.g. "330106" becomes "3301". A
                // shorter code leaves the located city unset.
                if ((amapLocation.adCode?.length ?: 0) >= 4) {
                    mAdapter.setLocation(amapLocation.city, amapLocation.adCode.substring(0, 4))
                }
            } else {
                // A failed fix only shows a toast with the error code, and the located city in the
                // adapter stays unchanged.
                showToast("定位失败！错误码：" + amapLocation.errorCode + "，请检查网络和定位!")
            }
        }
    }

    /**
     * Kept in a field so that the permission-result callback and the Snackbar action can reach the
     * same manager.
     */
    var permiss: PermissionManager? = null
    private fun getPermission() {
        // The request code comes from AddressNewActivity's constant, while the permission asked
        // for is ACCESS_COARSE_LOCATION.
        permiss = PermissionManager.with(this).addRequestCode(AddressNewActivity.ACCESS_FINE_LOCATION)
                .permissions(permission.ACCESS_COARSE_LOCATION)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        mLocationClient?.startLocation()
                    }

                    override fun onDenied() {

                        showToast("定位权限被拒绝")
                    }

                    override fun onShowRationale(permissions: Array<out String>) {
                        // The Snackbar stays up until its action is tapped; the action marks the
                        // request as positive and then asks again.
                        Snackbar.make(aacRvArealist, "获取定位权限，自动定位", Snackbar.LENGTH_INDEFINITE)
                                .setAction("获取权限") {
                                    permiss?.setIsPositive(true)
                                    permiss?.request()
                                }
                                .show()
                    }
                }).request()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Every result is forwarded to the manager whatever the requestCode, and the superclass
        // method is not called.
        permiss?.onPermissionResult(permissions, grantResults)
    }

    //----------------------------------------------定位部分结束-----------------------------------------------------------
}
