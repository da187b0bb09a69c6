/*
 * LitePal table row for stored items, also serializable so TransformUtil can encode each row as
 * JSON.
 */
package com.zalnenix.www.transform

import kotlinx.serialization.Serializable
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

@Serializable
class item_table : LitePalSupport() {
    var id: Long = 0
    var it_id: Int = 0
    var u_id: Int = 0
    var pj_id: Int = 0
    var u_mid: String? = ""
    /**
     * Indexed column; it_unique_id leads each item's export key in TransformUtil.
     */
    @Column(index = true)
    var it_unique_id: String? = null
    var it_bgcolor: String? = null
    var it_content: String? = null
    var it_appinfo: String? = null
    var it_cdate: String? = null
    var it_mdate: String? = null
    var it_stime: Int = 0
    var it_mtime: Boolean = false
}
