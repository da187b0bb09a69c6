// Stand-in for the vivo push SDK (not to be had here): a notification message.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
