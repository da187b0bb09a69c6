/*
 * Generic reply envelope: a command name, preset to "cdataresponse", plus a typed payload.
 */
package com.zalnenix.www.message

abstract class MessageResponseCommand <T> {
    var command:String="cdataresponse"
    var data: T?=null
}
