// Stand-in for the Xiaomi push SDK (not to be had here): a pushed message, with the topic or alias
// it was sent to.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String topic;
    private final String alias;

    MiPushMessage(String topic, String alias) {
        this.topic = topic;
        this.alias = alias;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "topic={" + topic + "}, alias={" + alias + "}";
    }
}
