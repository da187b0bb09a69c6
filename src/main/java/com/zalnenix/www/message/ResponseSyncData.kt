/*
 * Sync reply payload with event and sync values, both null until set.
 */
package com.zalnenix.www.message

class ResponseSyncData {
    var event:Int?=null
    var sync:Int?=null
}
