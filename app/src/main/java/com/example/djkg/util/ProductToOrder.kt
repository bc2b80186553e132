/*
 * Copies a group-buy product's fields onto a child order. initOrder copies them into a new
 * ChildOrderModel, and getOrder copies them into an existing one. Both methods write the same
 * order fields from the same product fields, so a field added to one mapping must be added to the
 * other to keep the two paths equal. getOrder also blanks the two user-name fields and leaves
 * every other field of the passed order as it was.
 */
package com.example.djkg.util

import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean

object ProductToOrder {
    fun initOrder(product: GroupGoodBean): ChildOrderModel {

            val order = ChildOrderModel()
            order.fgroupgoodid = product.fid
            order.fgroupgoodname = product.fproductname
            // The order's unit price takes the product's group price. The product's own unit price
            // goes into foriginalprice further down.
            order.funitprice = product.fgroupprice
            order.flayer = product.flayer
            // fmanufacturer is filled from the supplier id. Both fmaterialname and fmateriafid
            // receive the same fmaterialid value.
            order.fmanufacturer = product.fsupplierid
            order.fmaterialname = product.fmaterialid
            order.fmateriafid = product.fmaterialid
            order.fmarktingplanid = product.fmktplanchangeid
            order.fsmallprice = product.fsmallprice
            order.fminarea = product.fminarea
            order.fnormalarea = product.fnormalarea
            order.fintegral = product.fintegral
            order.fpaymentsl1 = product.fpaymentsl1
            order.fkeyarea = product.fkeyarea
            order.fgrouparea = product.fgrouparea
            order.fgroupareaid = product.fgroupareaid
            order.fminorderlength = product.fminorderlength
            order.fminorderwidth = product.fminorderwidth
            order.fmaxorderlength = product.fmaxorderlength
            order.fmaxorderwidth = product.fmaxorderwidth
            order.fmateriallengthplus = product.fmateriallengthplus
            order.fmaterialwidthplus = product.fmaterialwidthplus
            order.fflutetype = product.fflutetype
            order.flogistics = product.flogistics
            order.foriginalprice = product.funitprice
        order.fdeliveryday = product.fdeliveryday
        order.fdeliverytime = product.fdeliverytime
        order.fstartFigureUrl = product.startFigureUrl
        // A null ladderPrices on the product becomes a new empty list, so the order's list is
        // never null after this call.
        order.ladderPrices =product.ladderPrices?: arrayListOf()
            return order
        }

    /**
     * 用商品信息填充订单
     */
    fun getOrder(order: ChildOrderModel, product: GroupGoodBean): ChildOrderModel {
            // Both user-name fields are reset to empty strings; initOrder does not touch them.
            order.fcusername = ""
            order.fpusername = ""
            order.fgroupgoodid = product.fid
            order.fgroupgoodname = product.fproductname
            order.funitprice = product.fgroupprice
            order.flayer = product.flayer
            order.fmanufacturer = product.fsupplierid
            order.fmaterialname = product.fmaterialid
            order.fmateriafid = product.fmaterialid
            order.fmarktingplanid = product.fmktplanchangeid
            order.fsmallprice = product.fsmallprice
            order.fminarea = product.fminarea
            order.fnormalarea = product.fnormalarea
            order.fintegral = product.fintegral
            order.fpaymentsl1 = product.fpaymentsl1
            order.fkeyarea = product.fkeyarea
            order.fgrouparea = product.fgrouparea
            order.fgroupareaid = product.fgroupareaid
            order.fminorderlength = product.fminorderlength
            order.fminorderwidth = product.fminorderwidth
            order.fmaxorderlength = product.fmaxorderlength
            order.fmaxorderwidth = product.fmaxorderwidth
            order.fmateriallengthplus = product.fmateriallengthplus
            order.fmaterialwidthplus = product.fmaterialwidthplus
            order.fflutetype = product.fflutetype
            order.flogistics = product.flogistics
            order.foriginalprice = product.funitprice
        order.fdeliveryday = product.fdeliveryday
        order.fdeliverytime = product.fdeliverytime
        order.fstartFigureUrl = product.startFigureUrl
        order.ladderPrices =product.ladderPrices?: arrayListOf()
            // The instance passed in is mutated and returned, so the caller's own order reference
            // sees every change.
            return order
    }

}
