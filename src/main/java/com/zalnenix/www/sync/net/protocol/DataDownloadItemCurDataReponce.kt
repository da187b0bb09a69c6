/*
 * Pairs an it_unique_id with one json_data item; both are nullable.
 */
package com.zalnenix.www.sync.net.protocol

class DataDownloadItemCurDataReponce {
    var it_unique_id: String? = null
    var json_data: DataDownloadItemJsonDataReponce? = null
}
