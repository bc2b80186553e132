/*
 * Mutable holder for certification fields, each a String that defaults to empty.
 */
package com.example.djkg.bean

class PersonCertificationBean {

    var fid: String = ""
    var fname: String = ""
    var fidNumber: String = ""
    var fstate: String = ""
    var fkeyarea: String = ""
}
