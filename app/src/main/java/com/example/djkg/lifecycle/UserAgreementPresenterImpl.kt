/*
 * Keeps the agreement view between attachView and detachView; no method here uses it or sends a
 * request.
 */
package com.example.djkg.lifecycle

import com.example.djkg.base.BaseContract

/**
 * 用户协议：页面只加载网页，不请求接口
 */
class UserAgreementPresenterImpl : BaseContract.UserAgreementPresenter {
    private var mView: BaseContract.UserAgreementView? = null

    override fun attachView(view: BaseContract.UserAgreementView) {
        mView = view
    }

    override fun detachView() {
        mView = null
    }
}
