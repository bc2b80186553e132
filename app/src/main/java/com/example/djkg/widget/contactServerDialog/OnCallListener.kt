/*
 * Callback that ContactServerDialog invokes when its OK button is tapped.
 */
package com.example.djkg.widget.contactServerDialog

interface OnCallListener {
    fun call()
}
