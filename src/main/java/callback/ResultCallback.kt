package callback

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * The app's channel to the Dart side: a MethodChannel that the system-calendar import and the
 * data transfer send their results through.
 */
class ResultCallback(messenger: BinaryMessenger, name: String) : MethodChannel(messenger, name) {
    fun onResult(method: String, data: Any?) = invokeMethod(method, data)

    fun send(method: String, data: Any?) = invokeMethod(method, data)
}
