// Stand-in for Flutter's engine (not to be had here): the Dart callback behind a handle. Any
// handle but 0 stands for a registered callback.
package io.flutter.view;

public final class FlutterCallbackInformation {
    public final String callbackName;
    public final String callbackClassName;
    public final String callbackLibraryPath;

    private FlutterCallbackInformation(long handle) {
        callbackName = "callback" + handle;
        callbackClassName = "";
        callbackLibraryPath = "main.dart";
    }

    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return handle == 0L ? null : new FlutterCallbackInformation(handle);
    }
}
