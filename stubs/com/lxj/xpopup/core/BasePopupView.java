// Stand-in for the XPopup dialog library (not served here): a popup that can be shown.
package com.lxj.xpopup.core;

public abstract class BasePopupView {
    public abstract BasePopupView show();
}
