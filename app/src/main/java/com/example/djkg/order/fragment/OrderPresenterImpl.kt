/*
 * Holds the attached view only: attachView casts it to the order fragment view type and detachView
 * clears it. It sends no requests.
 */
package com.example.djkg.order.fragment

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView

class OrderPresenterImpl : BaseContract.OrderFrgPresenter {
    private var mView: BaseContract.OrderFrgAcView? = null
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.OrderFrgAcView
    }

    override fun detachView() {
        mView = null
    }


}
