/*
 * Event object carrying one flag, end, that is set when it is constructed.
 */
package com.renladex.bike.event;

public class LockSuccessCountDowningEvent {
    public boolean end;

    public LockSuccessCountDowningEvent(boolean end){
        this.end = end;
    }
}
