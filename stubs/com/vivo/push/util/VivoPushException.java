// Stand-in for the vivo push SDK (not to be had here): thrown when PushClient cannot initialize.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
