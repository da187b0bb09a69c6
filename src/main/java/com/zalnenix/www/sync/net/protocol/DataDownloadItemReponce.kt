/*
 * One download entry: identifiers, cd_mdtoken and dates, plus optional current and full item data.
 */
package com.zalnenix.www.sync.net.protocol

class DataDownloadItemReponce {
    var cd_mid: String? = null
    var cd_unique_id: String? = null
    var cd_cdate: String? = null
    var cd_mdtoken: Int = 0
    var cd_data_curr: DataDownloadItemCurDataReponce? = null
    var cd_data_full: DataDownloadItemFullDataReponce? = null
}
