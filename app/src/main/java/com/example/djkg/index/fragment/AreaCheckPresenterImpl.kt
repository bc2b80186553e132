/*
 * Fetches the city list from the network and turns each JSON entry into an InfoBean with the city
 * name, its uppercase pinyin and the numeric city code. It then sorts the list by pinyin initial
 * and passes it to the attached view. getAreaDate sends the request with request code 1, the only
 * code httpBackListener handles. attachView must run first, because the request casts the view to
 * Activity.
 */
package com.example.djkg.index.fragment

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import com.example.djkg.util.PinYinCharacterParser
import com.example.djkg.widget.contactrecycler.InfoBean
import com.google.gson.JsonArray
import rx.Subscriber
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class AreaCheckPresenterImpl : BaseContract.AreaCheckAcPresenter {

    private var mView: BaseContract.AreaCheckAcView? = null

    //获取所有的城市
    var httpBackListener: SubscriberOnNextListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            when (requestCode) {
                1 -> {
                    var data = ArrayList<InfoBean>()
                    // The response data must be a JSON array of objects that each hold fcityname
                    // and fcitycode.
                    val ja: JsonArray = baseResponse.data as JsonArray
                    for (item in ja) {
                        data.add(InfoBean(
                            item.asJsonObject.get("fcityname").asString,
                            PinYinCharacterParser.getInstance()
                                .getSelling(item.asJsonObject.get("fcityname").asString).toUpperCase(),
                            item.asJsonObject.get("fcitycode").asInt
                        ))
                    }

                    sort(data)
                    // If detachView ran before the response arrived, the list is discarded.
                    mView?.refreshList(data)
                }
            }
        }
    }

    fun sort(data: List<InfoBean>) {
        Collections.sort(data, object : Comparator<InfoBean> {
            override fun compare(o1: InfoBean, o2: InfoBean): Int {

                // Only the first pinyin letter is compared, so BEIJING and BAODING tie.
                // Collections.sort is stable, so tied cities keep the server's order.
                return if (o1.pinyin[0] == o2.pinyin[0]) {
                    0
                } else {
                    if (o1.pinyin[0] > o2.pinyin[0]) 1 else -1
                }
            }
        })
    }

    //获取所有的城市
    override fun getAreaDate(data: MutableList<InfoBean>) {
        RetrofitAPIManager.getInstance().getCityList(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity,
                1,
                1
            )
        )
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.AreaCheckAcView
    }

    override fun detachView() {
        mView = null
    }
}
