/*
 * Lists the failure kinds a sync run can report.
 */
package com.zalnenix.www.sync.module

enum class ESyncError {
    netResponse,
    getResponseValue,
    emptyVData,
    jsonCreate,

    jsonCreate2,
    emptyToken,
    emptyList,
    userStop,

    uploadCountDiff,
    downloadCountDiff,
    nullDeleteUniqueId,
    serverError;

    /**
     * Mutable and shared by all holders, since each constant is a single instance.
     */
    var errorId:Int = 0;
}
