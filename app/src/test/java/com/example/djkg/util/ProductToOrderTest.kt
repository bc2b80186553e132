/*
 * Covers ProductToOrder copying a group-buy product into a ChildOrderModel: initOrder builds a new
 * order, and getOrder refills one it is given.
 */
package com.example.djkg.util

import com.example.djkg.bean.ChildOrderModel
import com.example.djkg.bean.GroupGoodBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ProductToOrderTest {

    private fun product() = GroupGoodBean(fid = "g1", fproductname = "三层瓦楞纸板", funitprice = 3.5,
            fgroupprice = 2.8, fmaterialid = "m7")

    @Test
    fun initOrderTakesGroupPriceAndKeepsUnitPriceAsOriginal() {
        val order = ProductToOrder.initOrder(product())
        assertEquals("g1", order.fgroupgoodid)
        assertEquals("三层瓦楞纸板", order.fgroupgoodname)
        // The order's unit price is taken from the group price (2.8), while the product's unit
        // price (3.5) becomes the original price.
        assertEquals(2.8, order.funitprice, 0.0)
        assertEquals(3.5, order.foriginalprice, 0.0)
        assertEquals("m7", order.fmaterialname)
        // The product's material id fills both the material name and the material id of the order.
        assertEquals("m7", order.fmateriafid)
    }

    @Test
    fun getOrderRefillsTheSameOrderAndClearsUserNames() {
        val old = ChildOrderModel()
        old.fcusername = "客户"
        old.funitprice = 9.9
        val order = ProductToOrder.getOrder(old, product())
        // getOrder returns the very instance passed in, not a new one; it resets the customer name
        // to empty and overwrites the old price 9.9.
        assertSame(old, order)
        assertEquals("", order.fcusername)
        assertEquals(2.8, order.funitprice, 0.0)
    }
}
