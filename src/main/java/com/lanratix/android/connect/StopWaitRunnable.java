package com.lanratix.android.connect;

import com.github.shadowsocks.bg.g_2;

class StopWaitRunnable implements Runnable {
    final ConnectFragment2 owner;

    StopWaitRunnable(ConnectFragment2 fragment) {
        this.owner = fragment;
    }

    @Override
    public void run() {
        if (this.owner.state != g_2.Stopped) {
            this.owner.getHandler().postDelayed(this, 50L);
        } else {
            this.owner.getHandler().postDelayed(() -> this.owner.refreshGroups(true), 500L);
        }
    }
}
