/*
 * Single-method callback with no arguments that signals a cancel action.
 */
package com.example.djkg.widget.defaultPopupDialog

interface OnCancelListener {
    fun cancel()
}
