package com.renladex.bike.testutil;

import android.app.Dialog;
import android.widget.TextView;

import com.renladex.bike.R;

import org.robolectric.shadows.ShadowDialog;

/** The message dialogs (CommonDialog) a screen shows. */
public final class Dialogs {

    private Dialogs() {
    }

    /** Waits for a showing dialog with this message and returns it. */
    public static Dialog withMessage(String message) {
        Dialog[] found = new Dialog[1];
        Wait.until("a dialog saying \"" + message + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView text = dialog.findViewById(R.id.llloginsdk_dialog_message);
                if (dialog.isShowing() && text != null && message.equals(text.getText().toString())) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
