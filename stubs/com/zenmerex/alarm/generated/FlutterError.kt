// Stand-in for the alarm plugin's generated Pigeon code (not to be had here): the error that
// its channel handlers send back to Dart with a code, a message and details.
package com.zenmerex.alarm.generated

class FlutterError(val code: String, override val message: String? = null, val details: Any? = null) : Throwable()
