package com.example.djkg.base

/**
 * Presenter bound to one view of type T between attachView and detachView.
 */
interface BasePresenter<T : BaseView> {
    /**
     * 绑定View
     *
     * @param view
     */
    fun attachView(view: T)

    /**
     * 取消绑定View
     */
    fun detachView()
}
