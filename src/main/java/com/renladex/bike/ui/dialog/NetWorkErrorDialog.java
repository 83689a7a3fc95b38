package com.renladex.bike.ui.dialog;

import android.content.Context;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

/**
 * The "network failed" dialog: one button leaves the screen, the other runs the caller's retry.
 */
public class NetWorkErrorDialog {
    private final CommonDialog dialog;

    private NetWorkErrorDialog(CommonDialog dialog) {
        this.dialog = dialog;
    }

    public static CommonDialog showNetWorkErrorDialog(Context context, View.OnClickListener finishListener,
                                                      View.OnClickListener retryListener) {
        CommonDialog.Params params = CommonDialog.paramsBuilder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.network_error_title))
                .setMessage(context.getString(R.string.network_error_message))
                .setCancelButton(context.getString(R.string.network_error_exit), finishListener)
                .setOkButton(context.getString(R.string.network_error_retry), retryListener)
                .build();
        return CommonDialog.show(context, params);
    }

    /**
     * Shows the dialog when the failure is a client-side (network) one.
     *
     * @return the shown dialog, or null when the throwable is no network failure and the caller
     * handles it itself
     */
    public static NetWorkErrorDialog shouldShowNetWorkErrorDialog(Throwable throwable, Context context,
                                                                  View.OnClickListener finishListener,
                                                                  View.OnClickListener retryListener) {
        if (!(throwable instanceof ClientThrowable)) {
            return null;
        }
        return new NetWorkErrorDialog(showNetWorkErrorDialog(context, finishListener, retryListener));
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
