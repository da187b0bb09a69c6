// Stand-in for the vivo push SDK (not to be had here): a transmission (pass-through) message.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private final String message;

    UnvarnishedMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
