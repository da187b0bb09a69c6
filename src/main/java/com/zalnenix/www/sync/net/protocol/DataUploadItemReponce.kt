/*
 * Per-item upload outcome; every field but cd_unique_id is an Int defaulting to 0.
 */
package com.zalnenix.www.sync.net.protocol

class DataUploadItemReponce {
    var cd_unique_id: String? = null
    var cd_mdtoken:Int = 0
    var u_id:Int = 0
    var pj_id:Int = 0

    var result:Int = 0
    var errorid:Int = 0
}
