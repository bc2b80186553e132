/*
 * Serializable holder for one bank card's binding ids, phone, card type, tail number, bank name
 * and image URLs.
 */
package com.example.djkg.bean

import java.io.Serializable

class BankCardBean : Serializable {
    /**
     * Nests another BankCardBean of the same type, null unless set.
     */
    var picModel: BankCardBean? = null
    var bindPayerId: String = ""
    var fbindPayerId: String = ""
    var fbindId: String = ""
    var fphone: String = ""
    var fcardType: String = ""
    var ftailCardId: String = ""
    var fbankName: String = ""
    var fnameUrl: String = ""
    var flogoUrl: String = ""
    var fcmBankCode: String = ""
    var isClick: String = "0"

}
