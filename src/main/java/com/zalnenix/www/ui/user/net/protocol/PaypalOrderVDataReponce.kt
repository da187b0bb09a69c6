/*
 * Wraps the order in a PaypalPayOrder response; order stays null when the field is missing.
 */
package com.zalnenix.www.ui.user.net.protocol

class PaypalOrderVDataReponce {
    var order: PaypalOrderReponce? = null
}
