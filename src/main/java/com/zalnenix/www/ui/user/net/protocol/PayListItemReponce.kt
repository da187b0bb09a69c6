/*
 * One pay-list entry. Every field is nullable and starts as null, so any field that is never set
 * stays null.
 */
package com.zalnenix.www.ui.user.net.protocol

class PayListItemReponce {
    var pay_days : Int ?= null
    var pay_channel : String ?= null
    var pay_amount : Float?= null
    var pay_currency : String ?= null
    var pay_symbol : String ?= null
    var pay_description : String ?= null
    var c_checksum_ts : Int ?= null
    var c_checksum_val : String ?= null
}
