// Stand-in for Flutter's engine (not to be had here). It is the engine's messenger: the Dart side
// is played by whoever calls callFromDart (a call Dart makes on a channel, answered by the app's
// handler) and reads sentToDart (each call the app sent to Dart, in order).
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterCallbackInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** Every executor made in this process, oldest first. */
    public static final List<DartExecutor> instances = Collections.synchronizedList(new ArrayList<>());

    /** A call the app sent to Dart. */
    public static final class SentCall {
        public final String channel;
        public final MethodCall call;

        SentCall(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + ": " + call;
        }
    }

    /** The app's answer to a call from Dart. */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
            value = message;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }

    public static class DartCallback {
        public final AssetManager androidAssetManager;
        public final String pathToBundle;
        public final FlutterCallbackInformation callbackHandle;

        public DartCallback(AssetManager assets, String pathToBundle, FlutterCallbackInformation callbackHandle) {
            this.androidAssetManager = assets;
            this.pathToBundle = pathToBundle;
            this.callbackHandle = callbackHandle;
        }
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<SentCall> sentToDart = Collections.synchronizedList(new ArrayList<>());
    /** The Dart callback this engine runs, once executeDartCallback was called. */
    public DartCallback runningCallback;

    public DartExecutor() {
        instances.add(this);
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartCallback(DartCallback callback) {
        runningCallback = callback;
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        sentToDart.add(new SentCall(channel, call));
    }

    /** Hands a call to the channel's handler as Dart would; no handler answers notImplemented. */
    public Reply callFromDart(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** The calls sent to Dart on one channel. */
    public List<MethodCall> sentOn(String channel) {
        List<MethodCall> out = new ArrayList<>();
        synchronized (sentToDart) {
            for (SentCall s : sentToDart) {
                if (s.channel.equals(channel)) {
                    out.add(s.call);
                }
            }
        }
        return out;
    }
}
