/*
 * Callback that PriceUpdownDialog calls when its OK button is tapped.
 */
package com.example.djkg.widget.priceUpdownDialog

interface OnConfirmListener2 {
    fun confirm()
}
