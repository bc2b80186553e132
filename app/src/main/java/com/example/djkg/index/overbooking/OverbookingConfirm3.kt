/*
 * Implements the confirm-listener callback with a confirm action that does nothing.
 */
package com.example.djkg.index.overbooking

import com.example.djkg.widget.defaultPopupDialog.OnConfirmListener

class OverbookingConfirm3: OnConfirmListener {
    override fun confirm() {
    }
}
