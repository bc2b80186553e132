/*
 * Backs the sub-account edit screen. save sends the id, password and permission ids, delete
 * removes the account by id, and both replies land in mListener. Either success shows a toast and
 * finishes the host Activity with RESULT_OK, so the screen that opened it can react to the change.
 */
package com.example.djkg.me.suaaccount

import android.app.Activity
import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener
import org.json.JSONArray

class SActEditPresenterImpl : BaseContract.SubAccountEditPresenter {
    override fun save(id: String, password: String, permissionIds: JSONArray) {
        RetrofitAPIManager.getInstance().subUserUpdate(ProgressSubscriber(mListener, mView as Activity, 1, 1), id, password, permissionIds)
    }

    override fun delete(str: String) {
        RetrofitAPIManager.getInstance().subUserDelete(ProgressSubscriber(mListener, mView as Activity, 1, 0), str)
    }

    private var mView: BaseContract.SubAccountView? = null
    override fun attachView(view: BaseView) {
        // The view must implement SubAccountView, the same contract the list screen uses; any
        // other BaseView fails this cast.
        mView = view as BaseContract.SubAccountView
    }

    override fun detachView() {
        mView = null
    }

    val mListener = object : SubscriberOnNextListener {
        override fun onNext(baseResponse: BaseResponse<Any>, requestCode: Int) {
            // Skips replies that arrive after detachView, when there is no Activity left to
            // finish.
            if (mView == null) return
            // 1: updated, otherwise deleted
            if (requestCode == 1) {
                mView?.showToast("修改成功")
            } else {
                mView?.showToast("删除成功")

            }
            (mView as Activity)?.setResult(Activity.RESULT_OK)
            (mView as Activity)?.finish()

        }

    }

}
