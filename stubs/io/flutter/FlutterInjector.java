// Stand-in for Flutter's engine (not to be had here): where the app's Dart bundle lies.
package io.flutter;

public final class FlutterInjector {
    private static final FlutterInjector INSTANCE = new FlutterInjector();

    public static FlutterInjector instance() {
        return INSTANCE;
    }

    public FlutterLoader flutterLoader() {
        return new FlutterLoader();
    }

    public static final class FlutterLoader {
        public String findAppBundlePath() {
            return "flutter_assets";
        }
    }
}
