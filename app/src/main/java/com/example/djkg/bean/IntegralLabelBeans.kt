/*
 * Serializable holder for a nullable list of labels, each with an id, name and integer order.
 */
package com.example.djkg.bean

import java.io.Serializable
import java.util.ArrayList

class IntegralLabelBeans: Serializable {
    var labelList: ArrayList<IntegralLabelBean>? = null
    class IntegralLabelBean: Serializable {
        var id: String = ""
        var labelName: String = ""
        var order: Int = 0
    }
}
