package com.bratarel.loginlib.event;

/**
 * The member's session ended. bPassive is true when the user did not ask for it (the server no
 * longer knew the member's session), false after a sign-out the user chose.
 */
public class SignedOutEvent {
    public boolean bPassive;

    public SignedOutEvent(boolean bPassive) {
        this.bPassive = bPassive;
    }
}
