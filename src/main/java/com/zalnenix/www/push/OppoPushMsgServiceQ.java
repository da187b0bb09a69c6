/*
 * Subclasses the HeyTap compatible data message callback service without overriding anything,
 * keeping inherited behavior.
 */
package com.zalnenix.www.push;

import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppoPushMsgServiceQ extends CompatibleDataMessageCallbackService {
}
