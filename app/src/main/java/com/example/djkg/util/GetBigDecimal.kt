/*
 * Rounds a double half-up to two decimals as text; BigDecimal(d) starts from the double's exact
 * binary value.
 */
package com.example.djkg.util

import java.math.BigDecimal

/**
 * 大数保存两位小数
 */
class GetBigDecimal{
    companion object {
        fun getBigDecimal(d: Double): String {
            return BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
        }
    }
}
