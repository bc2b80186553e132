/*
 * Holds one page of IntegralOrderBean results with paging counters; content has no default, so
 * callers must always supply it.
 */
package com.example.djkg.bean

import java.io.Serializable

class IntegralAppOrderBean(
        var totalSize: Int = 0,
        var totalPage: Int = 0,
        var pageSize: Int = 0,
        var currentPage: Int = 0,
        var currentPageIllegal: Boolean = false,
        var begin: Int = 0,
        var content: List<IntegralOrderBean>
) : Serializable
