/*
 * Presenter for the integral index fragment. Each get method starts a Retrofit request with a
 * ProgressSubscriber that carries a request code, and the shared httpBackListener routes the reply
 * by that code to the attached view. attachView must be called before any get method, because each
 * one casts mView to Fragment to obtain its activity. After detachView, view updates are skipped
 * because mView is null, but a slide reply still stores its timings.
 */
package com.example.djkg.index.fragment

import android.content.Context
import android.support.v4.app.Fragment

import com.example.djkg.application.CRMApplication
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.IntegralIndexBeans
import com.example.djkg.bean.IntegralLabelBeans
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.SharedPreferencesManager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class IntegralIndexPresenterImpl() : BaseContract.IntegralIndexFrgPresenter {

    private var mView: BaseContract.IntegralIndexFrgView? = null

    /**
     * Request codes map to their callers: 1 comes from getImage, 2 from getHotList, 3 from
     * getLikeList and 4 from getTabList.
     */
    var httpBackListener: SubscriberOnNextListener = SubscriberOnNextListener { t, requestCode ->
        when (requestCode) {
            1 -> {
                val ja: JsonArray = t.data as JsonArray
                // The last element of the reply is itself an array, and its first object holds the
                // two slide timings. Every element before it is a slide entry.
                val obj: Any = ja.last()
                val array: JsonArray = (obj as JsonElement).asJsonArray

                val inside: JsonObject = array.get(0).asJsonObject
                // Each timing is multiplied by 1000 and then truncated by toInt, so 2.5 becomes
                // 2500.0 and is stored as 2500.
                val fdwelltime: Double = inside.get("fdwelltime").asDouble * 1000
                val fsliptime: Double = inside.get("fsliptime").asDouble * 1000
                //轮播时间
                SharedPreferencesManager.getInstance().putIntData(CRMApplication.getInstance() as Context, "slideTime", "fdwelltime", fdwelltime.toInt())
                SharedPreferencesManager.getInstance().putIntData(CRMApplication.getInstance() as Context, "slideTime", "fsliptime", fsliptime.toInt())

                // Dropping the timing element leaves only slide entries, so the array can be
                // parsed as a list of FlashShowEntry.
                ja.remove(ja.last())

                val type: Type = object : TypeToken<List<FlashShowEntry>>() {}.type

                // If parsing fails, the exception is only printed and setImageSource is not
                // called.
                try {

                    mView?.apply { setImageSource(Gson().fromJson<Any>((ja as JsonElement), type) as List<FlashShowEntry>) }

                } catch (e: Exception) {

                    e.printStackTrace()

                }
            }

            2 -> {
                // Null data leaves the view untouched. When data is present, recommendGoodsList
                // must be non-null.
                if (t.data != null) mView?.apply { setHotView((t.data as IntegralIndexBeans).recommendGoodsList!!) }
            }

            3 -> {
                if (t.data != null) mView?.apply { setLikeView((t.data as IntegralIndexBeans).whatYouWantList!!) }
            }

            4 -> {
                if (t.data != null) mView?.apply { setTab((t.data as IntegralLabelBeans).labelList!!) }
            }
        }
    }

    /**
     * 获取热门列表
     */
    override fun getHotList() {

        RetrofitAPIManager.getInstance().recommendGoods(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 1, 2))

    }

    /**
     * 获取标签列表
     */
    override fun getTabList() {
        RetrofitAPIManager.getInstance().label(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 1, 4))
    }

    /**
     * 获取猜你想要
     */
    override fun getLikeList() {
        RetrofitAPIManager.getInstance().goodsWhatYouWant(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 1, 3))
    }

    /**
     * 获取轮播图
     */
    override fun getImage() {
        // The reply is handled under request code 1, which also saves the slide timings to
        // preferences.
        RetrofitAPIManager.getInstance().getIndexMallSlideImage(ProgressSubscriber(httpBackListener, (mView as Fragment).activity, 0, 1), "2", "3")
    }

    override fun attachView(view: BaseView) {
        // The attached view must implement IntegralIndexFrgView, and the get methods also require
        // it to be a Fragment.
        mView = view as BaseContract.IntegralIndexFrgView
    }

    override fun detachView() {
        mView = null
    }
}
