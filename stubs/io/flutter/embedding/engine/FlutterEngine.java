// Stand-in for Flutter's engine (not to be had here): holds the Dart executor, which is the
// messenger between the app and the Dart side.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        this.context = context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    // Holds nothing outside this object, so there is nothing to release.
    public void destroy() {
    }
}
