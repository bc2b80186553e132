/*
 * Lets the user choose an address by moving an AMap map under a fixed center pin, then returns
 * that address to the calling screen. A one-shot location fix moves the camera to the device
 * position. Whenever the camera settles, the map center is reverse-geocoded, and the reply fills
 * the shared AddressBean, the title text and the nearby POI list. Typing in the search box runs an
 * async keyword POI search that fills a second list; tapping an entry in either list animates the
 * camera, so the address is refreshed through the same camera-settled path. Save puts the
 * AddressBean into the result intent under "address" with result code 1 and finishes, and the
 * embedded MapView relies on the activity forwarding each lifecycle callback to it.
 */
package com.example.djkg.me.address

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.support.design.widget.Snackbar
import android.widget.AdapterView
import android.widget.SimpleAdapter
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.example.djkg.R
import com.example.djkg.base.BaseActivity
import com.example.djkg.base.BasePresenter
import com.example.djkg.base.BaseView
import com.example.djkg.bean.AddressBean
import com.example.djkg.util.permission.PermissionListener
import com.example.djkg.util.permission.PermissionManager

import kotlinx.android.synthetic.main.activity_map_search_address.*

class MapSearchAddressActivity : BaseActivity<BasePresenter<BaseView>>(), AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    override fun getLayout(): Int {
        return R.layout.activity_map_search_address
    }

    // Built in locationInit as a one-shot high-accuracy client. startLocation is called again by
    // the locate button and when permission is granted, and the client is destroyed in onDestroy.
    var mLocationClient: AMapLocationClient? = null
    private var aMap: AMap? = null
    private var mUiSettings: UiSettings? = null
    // Pin drawn at the screen center once the map has loaded. It is fixed to pixels so it stays
    // put while the map pans, and it is null until then, in which case startJumpAnimation only
    // logs.
    private var screenMarker: Marker? = null
    // Marker for the latest location fix; it is removed and re-added on each successful fix so
    // only one is shown.
    private var locMarker: Marker? = null
    private var geocoderSearch: GeocodeSearch? = null
    private var searchCity = "温州"
    // Trimmed text of the search box; onPoiSearched compares each reply's query string with it to
    // drop replies to earlier keystrokes.
    private var searchKey = ""
    private var poiListAdapter: SimpleAdapter? = null
    private var searchResultsAdapter: SimpleAdapter? = null
    private var mLocationOption: AMapLocationClientOption? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        amsaMVAddress.onCreate(savedInstanceState)// 此方法必须重写
        initmap()
        locationInit()
        // Locate button: requests another fix, which onLocationChanged handles like the first one.
        amsaCiLoc.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                mLocationClient?.startLocation()
            }
        })
        // Both lists bind the name and address keys of their row maps to the item layout; the maps
        // also hold a point key that the click handlers read.
        poiListAdapter = SimpleAdapter(this, poiDatas, R.layout.item_amsa_poi,
                arrayOf("name", "address"), intArrayOf(R.id.iap_tv_name, R.id.iap_tv_adds))
        searchResultsAdapter = SimpleAdapter(this, searchResultDatas, R.layout.item_amsa_poi,
                arrayOf("name", "address"), intArrayOf(R.id.iap_tv_name, R.id.iap_tv_adds))

        amsaPoiList.setAdapter(poiListAdapter)
        amsaSearchList.setAdapter(searchResultsAdapter)

        amsaEtAddress.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Each keystroke that leaves non-blank text starts a new POI search and shows the
                // results panel, while clearing the box hides it. Characters at or below space are
                // trimmed, so "  ab " becomes "ab".
                searchKey = charSequence.toString().trim { it <= ' ' }
                if (searchKey.isNotEmpty()){
                    amsaSearchaddress.visibility =View.VISIBLE
                    searchAddress(searchKey)
                }else{
                    amsaSearchaddress.visibility =View.GONE
                }

            }

        })
        amsaEtAddress.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            // Only Enter hides the keyboard, but the listener returns true for every action, so
            // each action is reported as handled.
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (keyEvent?.keyCode == KeyEvent.KEYCODE_ENTER){

                    //隐藏软键盘
                    val imm: InputMethodManager =  this@MapSearchAddressActivity.getSystemService( Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }
                return true
            }

        })
        // Position p2 indexes poiDatas, which the adapter shows in the same order. Moving the
        // camera there lets onCameraChangeFinish reverse-geocode the chosen spot.
        amsaPoiList.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (null != aMap) {
                    val point = convertToLatLng(poiDatas[p2]["point"] as LatLonPoint)
                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            CameraPosition(point, 20f, 0f, 30f)
                    )
                    aMap?.animateCamera(cameraUpdate)
                }
            }
        })
        // Same as the nearby list, but it reads searchResultDatas and then hides the search panel.
        amsaSearchList.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (null != aMap) {
                    val point = convertToLatLng(searchResultDatas[p2]["point"] as LatLonPoint)
                    val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            CameraPosition(point, 20f, 0f, 30f)
                    )

                    aMap?.animateCamera(cameraUpdate)
                }
                amsaSearchaddress.visibility =View.GONE
            }
        })
        // Returns the AddressBean as it stands after the latest camera move and reverse-geocode
        // reply, so it holds whatever fields were last filled.
        amsaTvSave.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent =Intent()
                intent.putExtra("address",address)
                setResult(1,intent)
                finish()
            }
        })
    }
    var permiss: PermissionManager? = null
    // Configures a single high-accuracy fix with address info and mock locations off, asks for
    // location permission, then starts locating; the fix arrives in onLocationChanged.
    fun locationInit(){
        mLocationClient = AMapLocationClient(applicationContext)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mLocationClient?.setLocationListener(this@MapSearchAddressActivity)
        mLocationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)//高精度定位模式（Hight_Accuracy）、仅设备（Device_Sensors）、低功耗（Battery_Saving）
        //设置是否需要显示地址信息
        mLocationOption?.setNeedAddress(true)
        //只定位一次
        mLocationOption?.setOnceLocation(true)
        mLocationOption?.setMockEnable(false)//设置是否允许模拟位置,默认为false，不允许模拟位置
        //设置定位间隔
        mLocationOption?.setInterval(2000)
        //给定位客户端对象设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)

       // The permission request does not block, so the startLocation below runs without waiting
       // for it; onGranted starts locating again once permission is given.
       getPermission()


        //启动定位
        mLocationClient?.startLocation()
    }
    // Asks for coarse location through PermissionManager under request code ACCESS_FINE_LOCATION
    // (1); onRequestPermissionsResult routes the system reply back to it.
    private fun getPermission() {
        //get the user's permission for location
        permiss = PermissionManager.with(this)
                .addRequestCode(ACCESS_FINE_LOCATION)

                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .setPermissionsListener(object : PermissionListener {
                    override fun onGranted() {
                        mLocationClient?.startLocation()
                    }

                    override fun onDenied() {

                        showToast("定位权限被拒绝")
                    }

                    // When a rationale is due, an indefinite Snackbar offers to ask again; its
                    // action marks the request as positive and repeats it.
                    override fun onShowRationale(permissions: Array<out String>) {
                        Snackbar.make(amsaPoiList, "获取定位权限，自动定位", Snackbar.LENGTH_INDEFINITE)
                                .setAction("获取权限", object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        permiss?.setIsPositive(true)
                                        permiss?.request()
                                    }
                                }).show()
                    }

                })

                .request()
    }
    val ACCESS_FINE_LOCATION =1;
    // Hands each permission result to the stored manager whatever the request code is; while
    // permiss is still null the result is dropped.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permiss?.onPermissionResult(permissions, grantResults);
    }
    // Error code 0 counts as success and a null location is ignored. On success the device marker
    // is replaced, the camera zooms to the fix at level 20, the fix is reverse-geocoded directly
    // and its city code is kept in searchCity.
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        amapLocation?.let {
            if(amapLocation.errorCode==0){
            //设置缩放级别
            val latlng = LatLng(amapLocation.latitude, amapLocation.longitude, false)
            locMarker?.remove()
            locMarker = aMap?.addMarker(MarkerOptions().icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.gps_point)
            ).position(latlng))
            aMap?.animateCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition(latlng, 20f, 0f, 30f)))
            getAddress(convertToLatLonPoint(latlng))
            searchCity = it.cityCode
            }else{
                //定位失败
                showToast("定位失败！错误码：" + amapLocation.errorCode + "，请检查网络和定位!")
            }
        }
    }

    override fun initEventAndData() {
        setStatusBarDark()
    }

    override fun createPresenter() {

    }

    // Fetches the map and its UI settings only on the first call, which the !! accesses below
    // depend on. It then hides the scale, compass and zoom controls and starts the camera at fixed
    // coordinates until a fix arrives.
    private fun initmap() {
        if (aMap == null) {
            aMap = amsaMVAddress.map
            mUiSettings = aMap?.uiSettings
        }
        aMap?.mapType = AMap.MAP_TYPE_NORMAL

        mUiSettings!!.isScaleControlsEnabled = false//比例尺
        mUiSettings!!.isCompassEnabled = false//指南针
        mUiSettings!!.logoPosition = 2

        mUiSettings!!.isZoomControlsEnabled = false
        val WENZHOU = LatLng(28.0, 120.7)

        val cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition(WENZHOU, 20f, 0f, 30f)
        )

        aMap?.animateCamera(cameraUpdate)
        // The center pin needs the map projection, so it is added only after the map has finished
        // loading.
        aMap?.setOnMapLoadedListener(object :AMap.OnMapLoadedListener{
            override fun onMapLoaded() {
                addMarkerInScreenCenter()
            }
        })
        aMap?.setOnCameraChangeListener(object :AMap.OnCameraChangeListener{
            override fun onCameraChange(position: CameraPosition) {

            }

            // Runs after every camera move, including moves started by code, so each list tap or
            // location fix ends in a reverse-geocode.
            override fun onCameraChangeFinish(position: CameraPosition) {
                // Written longitude first, so a target at 28.0, 120.7 gives "120.7,28.0";
                // onRegeocodeSearched may overwrite it with street-number coordinates.
                address.flnglat=position.target.longitude.toString()+","+position.target.latitude
                getAddress(convertToLatLonPoint(position.target))
            }


        })

        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)
    }
    // Shared result object, filled piece by piece by camera moves and reverse-geocode replies and
    // returned whole by Save.
    private val address = AddressBean()
    // Keyword search with empty type and city, asking for page 0 with up to 20 results; the reply
    // comes back on onPoiSearched.
    private fun searchAddress(searStr: String) {
        val query = PoiSearch.Query(searStr, "", "")
        query.pageSize = 20
        query.pageNum = 0
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }



    // Rows for the nearby POI list, rebuilt by showPoiList after each reverse-geocode reply.
    private val poiDatas: MutableList<MutableMap<String, Any?>> = ArrayList()
    // Rows for the keyword search list, rebuilt by onPoiSearched.
    private val searchResultDatas: MutableList<MutableMap<String, Any?>> = ArrayList()
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        if (rCode == 1000) { // 1000为搜索结果正确返回代码
            // Replies can arrive out of order while the user types. One for "wen" that arrives
            // after the key became "wenz" is dropped, so the list reflects the current text.
            if (result?.query?.queryString != searchKey) return
            searchResultDatas.clear()
            for (tip in result!!.pois) {
                val map: MutableMap<String, Any?> = java.util.HashMap()
                map["name"] = tip.title //用于输入地址模糊查询返回
                // The address column joins the snippet and the area name with no separator.
                map["address"] = tip.snippet + tip.adName
                map["point"] = tip.latLonPoint
                searchResultDatas.add(map)
            }
            searchResultsAdapter?.notifyDataSetChanged()
        } else {
            showToast("地址搜索出错，错误码：$rCode")
        }
    }

    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {
    }


    //地址解析
    fun getAddress(latLonPoint: LatLonPoint) {
        // latLonPoint 要进行地址解析的经纬度
        // GeocodeSearch.AMAP表示高德，GeocodeSearch.GPS表示GPS坐标
        val query = RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.AMAP)
        geocoderSearch?.getFromLocationAsyn(query)
    }

    // Code 1000 is the success code, as in onPoiSearched. A successful reply also bounces the pin
    // and rebuilds the nearby list from the reply's POIs.
    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        if (code == 1000) {
            // 解析result获取地址描述信息
            startJumpAnimation()
           result!!.apply {
               address.fprovincename =regeocodeAddress.province
               address.fcityname =regeocodeAddress.city
               address.fareaname =regeocodeAddress.district
               address.ftownname =regeocodeAddress.township
               // The detail is the formatted address with every occurrence of the province, city
               // and district names removed. For example, "PCD5 Main St" with parts "P", "C" and
               // "D" becomes "5 Main St".
               address.faddressdetail = regeocodeAddress.formatAddress
                       .replace(regeocodeAddress.province,"")
                       .replace(regeocodeAddress.city,"")
                       .replace(regeocodeAddress.district,"")
               address.faddressremark = regeocodeAddress.formatAddress
               // Uses the street number's coordinates when present; otherwise flnglat keeps the
               // camera-center value written in onCameraChangeFinish.
               if (regeocodeAddress.streetNumber.latLonPoint!=null){
                   address.flnglat = "${regeocodeAddress.streetNumber.latLonPoint?.longitude},${regeocodeAddress.streetNumber.latLonPoint?.latitude}"
               }
               showPoiList(regeocodeAddress.pois)
           }
            amsaTvName.text =address.faddressdetail
        } else {
            //异常情况
            showToast("定位错误：$code")
        }
    }
    // Replaces the nearby rows with the given POIs in order and scrolls back to the top when there
    // are any; an empty list only clears the rows.
    private fun showPoiList(pois: List<PoiItem>){
        poiDatas.clear()
        for (poi: PoiItem in pois ){
            val map: MutableMap<String, Any?> = java.util.HashMap()
            map["name"] =poi.title
            map["address"] = poi.snippet
            map["point"] =poi.latLonPoint

            poiDatas.add(map)
        }
        poiListAdapter?.notifyDataSetChanged()
        if (poiDatas.size>0){
            amsaPoiList.smoothScrollToPosition(0)
        }
    }
    // Places the pin at the pixel position of the current camera target, the screen center after
    // loading, and fixes it there in screen space so the map slides under it.
    private fun addMarkerInScreenCenter() {
        val latLng = aMap?.cameraPosition?.target
        val point = aMap?.projection?.toScreenLocation(latLng)
        screenMarker = aMap?.addMarker(MarkerOptions()
                .anchor(0.5f, 0.5f)

                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)))
        //设置Marker在屏幕上,不跟随地图移动
        if (point != null) {
            screenMarker?.setPositionByPixels(point.x, point.y)
        }

    }
    //地址转坐标
    fun getLatlon(name: String) {
        val query = GeocodeQuery(name, "")// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode
        geocoderSearch?.getFromLocationNameAsyn(query)// 设置异步地理编码请求
    }

    // Moves the camera to the first match of a forward geocode at zoom 20 and keeps that match's
    // city in searchCity. An empty match list or a code other than 1000 only shows a toast.
    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
        if (rCode == 1000) {
            if (result != null && result.geocodeAddressList != null && result.geocodeAddressList.size > 0) {
                val address: GeocodeAddress = result.getGeocodeAddressList().get(0)
                if (null != aMap) {
                    aMap?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    convertToLatLng(address.latLonPoint), 20f
                            )
                    )
                }
                searchCity = address.city
            } else {
                showToast("搜索不到该地址！")
            }
        } else {
            showToast("地址错误：$rCode")
        }
    }
    // Only latitude and longitude carry over between the search-service point type and the map
    // point type.
    fun convertToLatLng(latLonPoint: LatLonPoint): LatLng {
        return LatLng(latLonPoint.latitude, latLonPoint.longitude)
    }


    fun convertToLatLonPoint(latLon: LatLng): LatLonPoint {
        return LatLonPoint(latLon.latitude, latLon.longitude)
    }
    /*
   * Marker动画效果
   */
    fun startJumpAnimation() {
        // Bounces the center pin. The target is the point 125 dp above the pin on screen,
        // converted back to map coordinates, and the curve below moves out and back within 300 ms.
        if (screenMarker != null) {

            //根据屏幕距离计算需要移动的目标点
            val latLng = screenMarker?.getPosition()
            val point = aMap?.projection?.toScreenLocation(latLng)
            if (point != null) {
                point.y -= dip2px(this, 125f)
            }
            val target = aMap?.projection?.fromScreenLocation(point)
            //使用TranslateAnimation,填写一个需要移动的目标点
            val animation = TranslateAnimation(target)
            animation.setInterpolator(Interpolator { input ->
                // 模拟重加速度的interpolator
                (if (input <= 0.5) {
                    0.5f - 2 * (0.5 - input) * (0.5 - input)
                } else {
                    0.5f - Math.sqrt(
                            ((input - 0.5f) * (1.5f - input))
                                    .toDouble()
                    )
                }).toFloat()
            })
            //整个移动所需要的时间
            animation.setDuration(300)
            //设置动画
            screenMarker?.setAnimation(animation)
            //开始动画
            screenMarker?.startAnimation()
        } else {
            Log.e("ama","screenMarker is null")
        }
    }
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Rounds to the nearest pixel. At density 2.0, 125 dp gives 250 + 0.5 = 250.5, truncated
        // to 250; at density 1.5 it gives 187.5 + 0.5 = 188.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        amsaMVAddress.onSaveInstanceState(outState)// 此方法必须重写
    }

    // The location client is released here along with the map.
    override fun onDestroy() {
        super.onDestroy()
        amsaMVAddress.onDestroy();//销毁地图
        mLocationClient?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        amsaMVAddress.onResume();//重新绘制加载地图

    }

    override fun onPause() {
        super.onPause()
        amsaMVAddress.onPause();//暂停地图的绘制
    }
}
