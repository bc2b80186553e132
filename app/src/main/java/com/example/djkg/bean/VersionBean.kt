/*
 * Describes one platform's newest release: version name, build number, lowest allowed build,
 * download address and update log.
 */
package com.example.djkg.bean

class VersionBean(
        var systemplatform: Int = 0,       //系统平台
        var lastversion: String = "",      //最新版本号
        var lastbuildnumber: Int = 0,      //最新构建序号
        var limitbuildnumber: Int = 0,     //限制最低构建序号
        var lastupdateurl: String = "",    //最新版本下载地址
        var updatelog: String = ""         //更新日志
)
