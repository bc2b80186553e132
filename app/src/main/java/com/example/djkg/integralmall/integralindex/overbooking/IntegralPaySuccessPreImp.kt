/*
 * A presenter that only holds the success view between attachView and detachView; it makes no
 * calls to that view itself.
 */
package com.example.djkg.integralmall.integralindex.overbooking

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView

class IntegralPaySuccessPreImp:BaseContract.IntegralPaySuccessPresenter{

    private var mView: BaseContract.IntegralPaySuccessAcView?=null

    override fun attachView(view: BaseView) {
        this.mView = view as BaseContract.IntegralPaySuccessAcView
    }

    override fun detachView() {
        this.mView =null
    }
}
