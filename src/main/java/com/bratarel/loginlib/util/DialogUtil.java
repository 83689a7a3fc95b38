package com.bratarel.loginlib.util;

import android.content.Context;
import android.view.View;

import com.bratarel.loginlib.ui.dialog.CommonDialog;

/**
 * Two-button message dialogs on CommonDialog.
 */
public class DialogUtil {

    /**
     * A cancelable dialog: the message, an OK button running okListener and a cancel button.
     */
    public static CommonDialog showDialogOkCancel(Context context, CharSequence message, String okText,
                                                  String cancelText, View.OnClickListener okListener) {
        return showDialogOkCancel(context, message, okText, cancelText, true, okListener, null);
    }

    public static CommonDialog showDialogOkCancel(Context context, CharSequence message, String okText,
                                                  String cancelText, boolean cancelable,
                                                  View.OnClickListener okListener,
                                                  View.OnClickListener cancelListener) {
        return CommonDialog.show(context, CommonDialog.paramsBuilder(context)
                .setCancelable(cancelable)
                .setMessage(message)
                .setOkButton(okText, okListener)
                .setCancelButton(cancelText, cancelListener)
                .build());
    }
}
