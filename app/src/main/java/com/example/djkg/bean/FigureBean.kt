/*
 * Serializable record tying a user and a related id to one file id and URL, with string
 * timestamps.
 */
package com.example.djkg.bean

import java.io.Serializable

class FigureBean : Serializable {
    var rowid: Int = 0
    var ftype: Int = 0
    var fuserid: String = ""
    var frelativeid: String = ""
    var ffileid: String = ""
    var furl: String = ""
    var fcreatetime: String = ""
    var fupdatetime: String = ""
    var fkeyarea: String = ""
}
