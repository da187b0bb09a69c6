/*
 * Handles Xiaomi push callbacks and keeps the latest registration id, alias, account, topic and
 * accept-time window in instance fields. Message arrival and pass-through callbacks only record
 * the message's topic or alias, and a click also launches the app. A successful register command
 * forwards the registration id to PushUtil's method channel on the main thread, while the other
 * commands only update fields.
 */
package com.zalnenix.www.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * Each field holds the last value reported by a callback, and most are null until that
     * callback succeeds; mRegId alone starts as an empty string.
     */
    private String mRegId;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private String mTopic;
    private String mAccount;
    public static final String TAG = "MiPushMessageReceiver";

    public MiPushMessageReceiver() {
        mRegId = "";
    }

    /**
     * The hh pattern gives the hour on a 12-hour clock and the pattern has no AM/PM field, so a
     * morning time and an afternoon time with the same digits format alike.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG,"onReceivePassThroughMessage is called. " + message.toString());
        // TextUtils.isEmpty treats null and "" alike, and a topic takes priority: when a message
        // carries both, only mTopic changes.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG,"onNotificationMessageArrived is called. " + message.toString());
        // Same topic-then-alias rule as for pass-through messages.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
        Log.v(TAG,"onNotificationMessageClicked is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // The launch is posted to the main looper, so it runs on the main thread after this
        // callback returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.zalnenix.www");
                // NEW_TASK lets startActivity work from a non-Activity context, and
                // REORDER_TO_FRONT brings a running instance of the launched activity forward
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Adds a string extra that the launched activity can read to tell this launch
                // apart from a normal start.
                intent.putExtra("notification", "reminder");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Dispatches on the command name, and a field changes only when the result code is 0; commands
     * not matched here leave all state untouched.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG,"onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null, so a list of size 1 gives cmdArg1 the first entry and
        // cmdArg2 null, and a null list gives null for both.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Only the register branch reaches PushUtil, and it does so on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The Runnable reads the mRegId field when it runs, not when it is posted,
                        // so a later update before then would be the value sent.
                        PushUtil.INSTANCE.onXiaoMiNotificationRegisted(mRegId, PushUtil.methodChannel);
                    }
                });
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // The unset commands store the argument returned with the result instead of clearing
            // the field.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // accept-time is the one command that uses two arguments, the first taken as the start
            // and the second as the end.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        } else {
            message.getReason();
        }
    }

    /**
     * Unlike onCommandResult, this only stores the registration id and sends nothing to PushUtil.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG,"onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
    }
}
