/*
 * Upload counterpart of the downloaded item record, with the same field names.
 */
package com.zalnenix.www.sync.net.protocol

class DataUploadJsonReq {
    var sUniqueID: String? = null
    /**
     * All fields are nullable and start null, unlike the download record's zero-defaulting Ints.
     */
    var uType: Int? = null
    var lnItemId: Int? = null
    var lnProjectId: Int? = null          //项目ID
    var lnUserId: Int? = null             //用户ID
    var sBgColor: String? = null           //背景色
    var sContent: String? = null           //内容
    var sAppInfo: String? = null
    var nSTime: Int? = null
    var sCDate: String? = null           //创建时间
    var sMDate: String? = null           //最后修改时间
    var sDeviceID: String? = null
}
