/*
 * Ordered sync stages, each tagged with an integer from 0 to 4.
 */
package com.zalnenix.www.sync.module

//同步步骤
enum class ESyncStep (val value: Int) {
    empty(0),
    queryServerInfo(1),
    queryIndex(2),
    uploadItems(3),
    downloadItems(4)
}
