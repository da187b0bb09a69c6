/*
 * Reply envelope whose payload starts as an empty ResponseSyncData, never null.
 */
package com.zalnenix.www.message

class MessageResponseSyncData : MessageResponseCommand<ResponseSyncData>() {

    init {
        data=ResponseSyncData()
    }

}
