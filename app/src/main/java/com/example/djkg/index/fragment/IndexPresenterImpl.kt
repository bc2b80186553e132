/*
 * Fetches the home screen's slide images, ad and points-mall images, key area, group and
 * limited-offer lists and points goods, then hands each reply to the attached view. Every request
 * method wraps the shared httpBackListener in a ProgressSubscriber tagged with a request code, and
 * onNext or err picks the view update by that code. attachView must run before any request method,
 * because each one casts mView to Fragment to get its activity, and that cast throws while mView
 * is null. After detachView, replies still arriving are dropped by the null-safe mView calls.
 */
package com.example.djkg.index.fragment

import android.content.Context
import android.support.v4.app.Fragment

import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.GoodsSearchs
import com.example.djkg.bean.GroupGoodBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.example.djkg.util.SharedPreferencesManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

class IndexPresenterImpl : BaseContract.IndexFrgPresenter {

    private var mView: BaseContract.IndexFrgView? = null

    /**
     * One listener serves every request, so each request code must have a matching branch here.
     * Code 2 has none, so its reply is ignored.
     */
    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                1 -> try {
                    val ja = baseResponse?.data as JsonArray
                    // the last element carries the slide timing settings
                    val o=ja.last()
                    val json = o.getAsJsonArray()
                    if (json.size() > 0) {
                        val jo = json.get(0).asJsonObject
                        // The value is read as seconds and stored in milliseconds. For example,
                        // 2.5 becomes 2500.0 and is saved as 2500, and any fraction of a
                        // millisecond is cut off.
                        val fdwelltime = jo.get("fdwelltime").asDouble * 1000
                        val fsliptime = jo.get("fsliptime").asDouble * 1000
                        SharedPreferencesManager.getInstance().putIntData(CRMApplication.getInstance() as Context, "slideTime", "fdwelltime", fdwelltime.toInt())
                        SharedPreferencesManager.getInstance().putIntData(CRMApplication.getInstance() as Context, "slideTime", "fsliptime", fsliptime.toInt())
                    }
                    // The timing element is not a slide entry, so it is removed before Gson maps
                    // the rest of the array.
                    ja.remove(ja.last())
                    val type = object : TypeToken<List<FlashShowEntry>>() {}.type
                    mView?.setImageSource(Gson().fromJson(ja, type))
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure above, such as a missing field or a wrong cast, still gives the
                    // view an empty list instead of no call.
                    mView?.setImageSource(ArrayList())
                }
                3 -> {
                    val ja = baseResponse?.data as JsonArray
                    // Only the first object is used. An empty array sends null to the view.
                    if (ja.size() >0){
                        mView?.setKeyArea(ja.get(0).asJsonObject)
                    }else{
                        mView?.setKeyArea(null)
                    }
                }
                4 -> {
                    val ja = baseResponse?.data as JsonArray
                    // The last element is dropped here too, though it is never read. This happens
                    // outside the try, so a failed cast or an empty array throws instead of being
                    // caught.
                    ja.remove(ja.last())
                    val type = object : TypeToken<List<FlashShowEntry>>() {}.type
                    try {
                        mView?.setAdSource(Gson().fromJson(ja, type))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                5 ->{
                    // This is an unchecked cast, so element types are not verified until the view
                    // uses them.
                    val datas= baseResponse?.data as MutableList<GroupGoodBean>
                    mView?.refreshGroupList(datas)
                }
                6 ->{
                    val data = baseResponse?.data as GoodsSearchs
                    // The !! throws if the page or its content is null.
                    mView?.setIntegralList(data.mallGoodsPage?.content!!)
                }
                7 ->{
                    val ja = baseResponse?.data as JsonArray
                    ja.remove(ja.last())
                    val type = object : TypeToken<List<FlashShowEntry>>() {}.type
                    try {
                        mView?.setIntegralImage(Gson().fromJson(ja, type))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                8 ->{
                    val datas= baseResponse?.data as MutableList<GroupGoodBean>
                    // Only the number of groups reaches the view, not the groups themselves.
                    mView?.shouldShowLimit(datas.size)
                }
            }
        }

        // Only codes 5 and 6 get a null update. Failures for every other code leave the view
        // unchanged.
        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                5 -> {
                    mView?.refreshGroupList(null)
                }
                6 -> {
                    mView?.setIntegralList(null)
                }

            }
        }

    }

    /**
     * The reply is handled under code 6.
     */
    override fun getSearchList() {
        RetrofitAPIManager.getInstance().goodsSearch(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 6), "", "", 1, 3, 1, 3, "", "")
    }

    override fun getImage() {
        RetrofitAPIManager.getInstance().getIndexSlideImage(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 1), "2", "1")
    }

    override fun loadStaGroup() {
        RetrofitAPIManager.getInstance().loadStaGroup(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 5))

    }

    override fun getADImage() {
        RetrofitAPIManager.getInstance().getIndexSlideImage(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 4), "2", "4")
    }

    override fun getIntegralImage() {
        RetrofitAPIManager.getInstance().getIndexSlideImage1(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 7), "2", "5")

    }

    /**
     * This uses code 2, which no branch in onNext handles, so only the request's success or
     * failure matters.
     */
    override fun setArea(flastbrowsarea: String, flastbrowsareacode: String) {
        RetrofitAPIManager.getInstance().setArea(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 2), flastbrowsarea, flastbrowsareacode)
    }

    override fun getArea() {
        RetrofitAPIManager.getInstance().getArea(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 1, 3))
    }

    override fun getLimitProduct() {
        RetrofitAPIManager.getInstance().loadGroupList(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 8),"","0",1)
    }

    /**
     * This throws ClassCastException if the view does not implement IndexFrgView.
     */
    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.IndexFrgView
    }

    /**
     * After this call, request methods must not be called, since their Fragment cast fails on
     * null.
     */
    override fun detachView() {
        this.mView = null
    }
}
