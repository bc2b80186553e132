/*
 * Fetches the splash image list and passes the first image path and its display time to the
 * attached view. getIndexPic needs attachView to have run first, because the view is cast to
 * Activity for the subscriber. Responses reach httpBackListener, which parses the array and calls
 * setPic. Each outcome, including errors, ends in setPic, so the splash countdown starts either
 * way.
 */
package com.example.djkg.main

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.index.fragment.FlashShowEntry
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

class IndexPresenterImpl : BaseContract.IndexAcPresenter {

    private var mView: BaseContract.IndexAcView? = null


    /**
     * 获取主页轮播图片
     */
    var httpBackListener: SubscriberOnNextListener1 = object : SubscriberOnNextListener1 {
        override fun onNext(baseResponse: BaseResponse<*>?, requestCode: Int) {
            try {
                // The data should be an array whose last element is itself an array holding an
                // object with fdwelltime. That element supplies the time and is then removed, so
                // only image entries are parsed. For example, [img1, img2, [{"fdwelltime":5}]]
                // gives time 5 and the list [img1, img2].
                val con = baseResponse?.data as JsonArray
                val time = con.last().asJsonArray.get(0).asJsonObject.get("fdwelltime").asInt
                con.remove(con.last())
                val listPicFlag =
                    Gson().fromJson<List<FlashShowEntry>>(con, object :
                        TypeToken<List<FlashShowEntry>>() {}.type)
                if (listPicFlag.size > 0) {
                    mView?.setPic(listPicFlag.get(0).fimgpath, time)
                } else {
                    mView?.setPic("", 0)
                }

            } catch (e:Exception){
                e.printStackTrace()
                mView?.setPic("", 0)
            }

        }

        override fun err(baseResponse: BaseResponse<*>?, requestCode: Int) {
            // Errors use the same fallback, so the view still runs its default countdown.
            mView?.setPic("", 0)
        }
    }

    override fun getIndexPic() {
        // The view is cast to Activity for ProgressSubscriber, so it must be attached before this
        // call. No dialog over the splash (tag 0); requestCode 10086 sends a network error to err
        // too, so the splash still counts down.
        RetrofitAPIManager.getInstance().getIndexSlideImage(
            ProgressSubscriber(
                httpBackListener,
                mView as Activity, 0, 10086
            ), "2", "6"
        )
    }


    override fun attachView(view: BaseView) {
        mView = view as BaseContract.IndexAcView
    }

    override fun detachView() {
        // After detaching, the callbacks use mView?. and do nothing.
        mView = null
    }


}
