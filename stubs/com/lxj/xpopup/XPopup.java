// Stand-in for the XPopup dialog library (not served here): a confirm popup shown as a plain
// Android AlertDialog.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean value) {
            dismissOnBackPressed = value;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean value) {
            dismissOnTouchOutside = value;
            return this;
        }

        /**
         * This stub ignores the value and returns the builder unchanged; in XPopup, true makes the
         * popup release itself once it is dismissed.
         */
        public Builder isDestroyOnDismiss(boolean value) {
            return this;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText,
                                          CharSequence confirmBtnText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            return new ConfirmPopupView(context, title, content, isHideCancel ? null : cancelBtnText, confirmBtnText,
                    confirmListener, cancelListener, dismissOnBackPressed, dismissOnTouchOutside);
        }
    }
}
