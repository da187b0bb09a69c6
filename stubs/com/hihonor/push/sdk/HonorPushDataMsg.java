// Stand-in for the Honor push SDK (not to be had here): a data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
