/*
 * Checks Sku.skuCollection, which takes a map from full spec keys (value ids joined by ';') to
 * BaseSkuModel. It returns a map that also holds every partial combination of each key, so a
 * picker can tell which single values or pairs still lead to a real SKU.
 */
package com.example.djkg.util

import com.example.djkg.bean.BaseSkuModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class SkuTest {

    @Test
    fun skuCollectionAddsEveryPartOfEachKeyInOrder() {
        val red12 = BaseSkuModel(10.0, 100.0, "a.jpg")
        val red13 = BaseSkuModel(11.0, 110.0, "b.jpg")
        val blue12 = BaseSkuModel(12.0, 120.0, "c.jpg")
        val result = Sku.skuCollection(mapOf("1;12" to red12, "1;13" to red13, "2;12" to blue12))

        // 完整的键保留自己的规格（价格、积分、图片）
        assertSame(red12, result["1;12"])
        assertSame(red13, result["1;13"])
        assertSame(blue12, result["2;12"])
        // 单个值都可选
        for (key in listOf("1", "2", "12", "13")) assertNotNull(key, result[key])
        // 不存在的组合不可选
        assertNull(result["2;13"])
        // Three full keys, four single values (1, 2, 12, 13) and no extra pairs make 3 + 4 = 7
        // entries.
        assertEquals(7, result.size)
    }

    @Test
    fun partsOfThreeSpecsKeepSpecOrder() {
        val sku = BaseSkuModel(1.0, 1.0, "")
        val result = Sku.skuCollection(mapOf("1;5;9" to sku))

        // One three-part key yields its 2^3 - 1 = 7 non-empty sub-combinations. Each keeps the
        // original order, so 1;9 appears but 9;1 does not.
        assertEquals(setOf("1", "5", "9", "1;5", "1;9", "5;9", "1;5;9"), result.keys)
    }
}
