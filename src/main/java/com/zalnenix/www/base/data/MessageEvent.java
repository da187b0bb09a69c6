package com.zalnenix.www.base.data;

import java.io.Serializable;

/**
 * The older version's EventBus message: a type and one value of each kind, set with put(x) and
 * read with getInt(), getBoolean(), getString() and getSerializable().
 */
public class MessageEvent {
    private final EMessageType type;
    private int intValue;
    private boolean boolValue;
    private String stringValue;
    private Serializable serializableValue;

    public MessageEvent(EMessageType type) {
        this.type = type;
    }

    public EMessageType getType() {
        return type;
    }

    public MessageEvent put(int value) {
        intValue = value;
        return this;
    }

    public MessageEvent put(boolean value) {
        boolValue = value;
        return this;
    }

    public MessageEvent put(String value) {
        stringValue = value;
        return this;
    }

    public MessageEvent put(Serializable value) {
        serializableValue = value;
        return this;
    }

    public int getInt() {
        return intValue;
    }

    public boolean getBoolean() {
        return boolValue;
    }

    public String getString() {
        return stringValue;
    }

    public Serializable getSerializable() {
        return serializableValue;
    }
}
