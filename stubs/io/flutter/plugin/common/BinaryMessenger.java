// Stand-in for Flutter's engine (not to be had here): the messenger between the app and Dart.
// It carries method calls as objects, not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or with null removes) the handler that answers calls from Dart on a channel. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call the app sends to Dart on a channel; the stand-in keeps it where a test can read it. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
