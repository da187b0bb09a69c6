// Stand-in for the XPopup dialog library (not served here): the confirm popup, as an AlertDialog
// with a title, a message, an optional cancel button and a confirm button.
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Either button runs its listener, if any, and the AlertDialog then closes itself. Back presses
 * and outside taps follow the two flags and call neither listener.
 */
public class ConfirmPopupView extends BasePopupView {
    private final AlertDialog dialog;

    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelBtnText,
                            CharSequence confirmBtnText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean dismissOnBackPressed,
                            boolean dismissOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(dismissOnBackPressed)
                .setPositiveButton(confirmBtnText, (d, which) -> {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                });
        if (cancelBtnText != null) {
            builder.setNegativeButton(cancelBtnText, (d, which) -> {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            });
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
    }

    @Override
    public BasePopupView show() {
        dialog.show();
        return this;
    }
}
