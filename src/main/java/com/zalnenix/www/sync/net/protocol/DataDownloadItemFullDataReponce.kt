/*
 * Holds a nullable list of DataDownloadItemJsonDataReponce records.
 */
package com.zalnenix.www.sync.net.protocol

class DataDownloadItemFullDataReponce {
    var list: List<DataDownloadItemJsonDataReponce>? = null
}
