package com.renladex.bike.event;

import com.renladex.bike.model.response.UserInfo;

/**
 * Posted on EventBus.getDefault() after the user info changed; null userInfo means signed out.
 */
public class UserInfoUpdatedEvent {

    public UserInfo userInfo;

    public UserInfoUpdatedEvent() {
    }

    public UserInfoUpdatedEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
