package com.bratarel.loginlib.event;

import de.greenrobot.event.EventBus;

/**
 * The login library's own event bus (sign-in, sign-out, renew, bind and article events), apart
 * from the app's EventBus.getDefault().
 */
public class SDKEventBus {

    private static final EventBus BUS = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build();

    public static EventBus getDefault() {
        return BUS;
    }

    private SDKEventBus() {
    }
}
