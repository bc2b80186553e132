/*
 * Drives the shopping-cart screen: each action starts a RetrofitAPIManager call wrapped in a
 * ProgressSubscriber on the view's activity, and the shared mListener sends the result back to the
 * view by request code. attachView must run first, because every request casts mView to Fragment;
 * after detachView, results land on a null view and are ignored by the null-safe calls.
 */
package com.example.djkg.shopcart.fragment

import android.support.v4.app.Fragment

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView
import com.example.djkg.bean.ShopCartBean
import com.example.djkg.net.BaseResponse
import com.example.djkg.net.ProgressSubscriber
import com.example.djkg.net.RetrofitAPIManager
import com.example.djkg.net.SubscriberOnNextListener1

class ShopCartPresenterImpl:BaseContract.ShopCartFrgPresenter{
    private var mView: BaseContract.ShopCartFrgView? = null

    override fun checkProduct(fprouductId: String, changeid: String, fkeyarea: Int) {
        RetrofitAPIManager.getInstance().checkProduct(ProgressSubscriber(mListener, (mView as Fragment).activity, 1, 2),fprouductId,changeid)
    }

    override fun Updata() {
        RetrofitAPIManager.getInstance().getShopCartList(ProgressSubscriber(mListener, (mView as Fragment).activity, 0, 0))
    }

    override fun delete(str: String) {
        RetrofitAPIManager.getInstance().ShopCartDelete(ProgressSubscriber(mListener, (mView as Fragment).activity, 1, 1),str)
    }

    override fun getData() {
        RetrofitAPIManager.getInstance().getShopCartList(ProgressSubscriber(mListener, (mView as Fragment).activity, 1, 0))
    }

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.ShopCartFrgView
    }

    override fun detachView() {
        mView = null
    }

    val mListener = object : SubscriberOnNextListener1 {
        override fun onNext(t: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                // Code 0 carries the cart list, cast unchecked to ArrayList<ShopCartBean>; code 1
                // refreshes the view and shows a fixed toast, and every other code is treated as a
                // successful check.
                0 ->mView?.setList(t?.data as ArrayList<ShopCartBean>)
                1 -> {
                    mView?.updataView()
                    mView?.showToast("删除成功")
                }
                else -> mView?.checkSuc()
            }
        }

        // Failures get a specific view callback only for codes 0 and 2, but the error message is
        // toasted for every code.
        override fun err(e: BaseResponse<*>?, requestCode: Int) {
            when (requestCode) {
                0 -> mView?.showErr()
                2 ->mView?.checkErr()
            }
            mView?.showToast(e?.msg.toString())
        }
    }
}
