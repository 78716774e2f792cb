/*
 * Stand-in for the vivo push SDK (not served by any public registry).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
