/*
 * Supplies the category labels for the balance-detail and points-detail filters through one lazily
 * created shared instance.
 */
package com.example.djkg.bean

import java.util.ArrayList

/**
 * 余额明细与积分明细的分类列表
 * */
class ListBean {
    /**
     * Both builders clear and refill this same list and return it, so a list kept from an earlier
     * call changes when either builder runs again.
     */
    var datas = ArrayList<String>()

    /**
     * Returns 12 entries, with the catch-all entry at index 0.
     */
    fun RemainderList(): ArrayList<String> {
        datas.clear()
        datas.add("全部")
        datas.add("余额充值")
        datas.add("团购余额消费")
        datas.add("商城余额消费")
        datas.add("团购订单取消退款")
        datas.add("商城订单取消退款")
        datas.add("异常退款")
        datas.add("余额转出")
        datas.add("线下充值")
        datas.add("线下扣款")
        datas.add("团购订单异常退款")
        datas.add("积分商城订单异常退款")
        return datas
    }

    /**
     * Returns 17 entries, also with the catch-all entry at index 0.
     */
    fun Integral(): ArrayList<String> {
        datas.clear()
        datas.add("全部")
        datas.add("购买产品送积分")
        datas.add("商城订单取消")
        datas.add("商城消费")
        datas.add("团购订单取消")
        datas.add("社区活动积分")
        datas.add("商城活动积分")
        datas.add("包辅活动积分")
        datas.add("会员返利积分")
        datas.add("专享返利积分")
        datas.add("其他返利积分")
        datas.add("充值送积分")
        datas.add("充值失败")
        datas.add("商城订单取消异常")
        datas.add("商城下单异常")
        datas.add("团购下单异常")
        datas.add("团购订单取消异常")
        return datas
    }

    companion object {
        private var listBean: ListBean? = null
        fun getInstance(): ListBean? {
            if (listBean == null) {
                listBean = ListBean()
            }
            return listBean
        }
    }
}
