/*
 * One index entry; here cd_mdtoken is nullable, unlike in the upload response.
 */
package com.zalnenix.www.sync.net.protocol

class DataQueryIndexItemReponce {
    var cd_unique_id: String? = null
    var cd_cdate: String? = null
    var cd_mdtoken:Int? = null
}
