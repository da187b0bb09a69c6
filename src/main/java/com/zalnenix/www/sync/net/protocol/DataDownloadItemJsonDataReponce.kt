/*
 * Mutable record of one downloaded item, used by both the current and the full data wrappers.
 */
package com.zalnenix.www.sync.net.protocol

class DataDownloadItemJsonDataReponce {
    var sUniqueID: String? = null
    /**
     * Numeric fields default to 0 and text fields to null.
     */
    var uType: Int = 0
    var lnProjectId: Int = 0
    var lnUserId: Int = 0
    var sBgColor: String? = null
    var sContent: String? = null
    var sAppInfo: String? = null
    var lnItemId:Int = 0
    var nSTime:Int = 0
    var sCDate: String? = null
    var sMDate: String? = null
    var sDeviceID: String? = null
}
