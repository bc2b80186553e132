/*
 * Serializable wrapper holding one required IntegralAppOrderBean under appOrder.
 */
package com.example.djkg.bean

import java.io.Serializable

class IntegralMallAppOrderBean(
        var appOrder: IntegralAppOrderBean
): Serializable
