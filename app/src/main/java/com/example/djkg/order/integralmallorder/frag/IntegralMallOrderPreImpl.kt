/*
 * Presenter for the host fragment that only stores and clears its view reference and sends no
 * requests.
 */
package com.example.djkg.order.integralmallorder.frag

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView

class IntegralMallOrderPreImpl : BaseContract.IntegralMallOrderPresenter{
   private var mView: BaseContract.IntegralMallOrderFrgView?= null
    override fun attachView(view: BaseView) {
        mView = view as BaseContract.IntegralMallOrderFrgView?
    }

    override fun detachView() {
        mView = null
    }
}
