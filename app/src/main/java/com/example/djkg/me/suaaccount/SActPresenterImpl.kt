/*
 * Loads and deletes sub-accounts for the list screen. getList and delete both reply through
 * mListener. A load hands the users to the view, while a successful delete answers with a fresh
 * getList. The view is therefore refreshed by reloading from the server rather than by removing
 * the item locally.
 */
package com.example.djkg.me.suaaccount

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.User
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener

class SActPresenterImpl : BaseContract.SubAccountPresenter {


    override fun getList() {
        RetrofitAPIManager.getInstance().subUserList(ProgressSubscriber(mListener, mView as Activity, 1, 0))
    }

    override fun delete(str: String) {
        RetrofitAPIManager.getInstance().subUserDelete(ProgressSubscriber(mListener, mView as Activity, 1, 1), str)
    }

    private var mView: BaseContract.SubAccountView? = null
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.SubAccountView
    }

    override fun detachView() {
        mView = null
    }

    val mListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            if (mView == null) return
            // 0: list loaded; otherwise an item was deleted, so reload
            if (requestCode == 0) {
                // Unchecked cast: the data for this request must already be a list of User, or the
                // failure shows up later when the elements are used.
                mView?.setList(baseResponse.data as ArrayList<User>)
            } else {
                getList()
            }
        }

    }

}
