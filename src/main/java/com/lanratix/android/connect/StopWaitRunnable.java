/*
 * Polls the owner's serviceState on its UI handler every 50 ms until it reads Stopped. It then
 * calls toggleConnection(true) once, 500 ms later.
 */
package com.lanratix.android.connect;

import com.github.shadowsocks.bg.g_2;

class StopWaitRunnable implements Runnable {
    final ConnectFragment owner;

    StopWaitRunnable(ConnectFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        if (this.owner.serviceState != g_2.Stopped) {
            this.owner.getUiHandler().postDelayed(this, 50L);
        } else {
            this.owner.getUiHandler().postDelayed(() -> this.owner.toggleConnection(true), 500L);
        }
    }
}
