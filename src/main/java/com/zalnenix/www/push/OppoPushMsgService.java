/*
 * Subclasses the HeyTap data message callback service without overriding anything, keeping
 * inherited behavior.
 */
package com.zalnenix.www.push;

import com.heytap.msp.push.service.DataMessageCallbackService;

public class OppoPushMsgService extends DataMessageCallbackService {
}
