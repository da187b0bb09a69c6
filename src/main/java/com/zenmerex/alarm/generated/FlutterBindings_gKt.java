/*
 * Packs call outcomes into lists: a plain result becomes a one-element list, and any throwable
 * becomes a three-element list of code, message and details.
 */
package com.zenmerex.alarm.generated;

import android.util.Log;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class FlutterBindings_gKt {

    private static final List<Object> wrapResult(Object it) {
        return CollectionsKt.listOf(it);
    }

    static final List<Object> wrapError(Throwable exception) {
        // A FlutterError supplies its own fields; any other throwable uses its simple class name
        // as code, toString as message, and cause plus stack trace as details.
        return exception instanceof FlutterError
            ? CollectionsKt.listOf(new Object[]{((FlutterError)exception).getCode(), ((FlutterError)exception).getMessage(), ((FlutterError)exception).getDetails()})
            : CollectionsKt.listOf(new Object[]{exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception)});
    }

    /**
     * Fixed code "channel-error" with empty details; only the channel name varies.
     */
    static final FlutterError createConnectionError(String channelName) {
        return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
    }
}
