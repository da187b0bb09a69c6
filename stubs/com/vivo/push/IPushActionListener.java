// Stand-in for the vivo push SDK (not to be had here): told the state of turnOnPush; 0 is success.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
