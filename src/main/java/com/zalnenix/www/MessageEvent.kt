/*
 * Holds a single mutable EMessageType with data-class equality.
 */
package com.zalnenix.www

data class MessageEvent(var type: EMessageType)
