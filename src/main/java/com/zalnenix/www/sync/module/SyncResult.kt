/*
 * Serializable record of one sync outcome: error kind, upload and download counts, and flags.
 */
package com.zalnenix.www.sync.module

import java.io.Serializable

class SyncResult : Serializable {

    /**
     * Stays null unless an error is set.
     */
    var error: ESyncError? = null
    var uploadCount: Int = 0
    var downloadCount: Int = 0

    var userSet = false//是否有手动修改过

    var getHistoryDataUniqueId:String? = null

    var deleteHistoryDataUniqueId:String? = null

    //提示忙等
    var showTip:Boolean = false
}
