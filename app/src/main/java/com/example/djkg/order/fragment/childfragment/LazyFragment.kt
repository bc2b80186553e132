/*
 * This is the base for the order tabs. It creates the OrderSubFrgPresenterImpl presenter and turns
 * each visible hint into a lazyLoad call, which subclasses guard with their own readiness check.
 */
package com.example.djkg.order.fragment.childfragment

import com.example.djkg.base.BaseContract
import com.example.djkg.base.BaseFragment
import com.example.djkg.order.fragment.OrderSubFrgPresenterImpl

abstract class LazyFragment : BaseFragment<OrderSubFrgPresenterImpl>(), BaseContract.OrderSubFrgView
{
    override fun getLayout(): Int
    {
        return 0

    }

    override fun initEventAndData()
    {
    }

    /**
     * 初始化Presenter
     */
    override fun createPresenter()
    {
        mPresenter = OrderSubFrgPresenterImpl()
    }

    /**
     * the flag of currently visible
     */
    protected var isViewVisible: Boolean = false

    abstract protected fun lazyLoad()

    // This can fire before the view exists, so lazyLoad must check that the view is prepared
    // before loading.
    override fun setUserVisibleHint(isVisibleToUser: Boolean)
    {
        super.setUserVisibleHint(isVisibleToUser)
        if (userVisibleHint)
        {
            isViewVisible = true
            lazyLoad()
        } else
        {
            isViewVisible = false
        }
    }

    // 外界调用当前的方法刷新或者加载数据
    abstract fun refresh()
}
