/*
 * Only holds the attached IntegralProductDownAcView until detachView clears it; it sends no
 * requests of its own.
 */
package com.example.djkg.integralmall.integralindex.detail

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseView

class IntegralProductDownPresenterImp: BaseContract.IntegralProductDownPresenter {

    private var mView: BaseContract.IntegralProductDownAcView?=null

    override fun attachView(view: BaseView) {
        mView = view as BaseContract.IntegralProductDownAcView
    }

    override fun detachView() {
        mView=null
    }

}
