/*
 * Upload reply: a timestamp Int and a nullable list of per-item results.
 */
package com.zalnenix.www.sync.net.protocol

class DataUploadReponce {
    var timestamp: Int = 0
    var list: List<DataUploadItemReponce>? = null
}
