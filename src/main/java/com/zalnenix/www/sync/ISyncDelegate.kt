/*
 * Callback contract for a sync run, which reports success with its transfer counts or failure with
 * an error.
 */
package com.zalnenix.www.sync

import com.zalnenix.www.sync.module.ESyncError
import com.zalnenix.www.sync.module.ESyncType

interface ISyncDelegate {
    fun SyncSucceed(type: ESyncType, downloadCount: Int, uploadCount: Int)
    fun SyncFailed(type: ESyncType, error: ESyncError)
}
