/*
 * Click handler that prepares a VPN for one profile. VpnService.prepare returns a consent Intent
 * if the user has not yet allowed this app's VPN, and null otherwise.
 */
package com.lanratix.android.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.view.View;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;

class VpnToggleListenerB implements View.OnClickListener {

    VpnToggleListenerB(ConnectFragment fragment, Context context, Profile profile) {
        this.fragment = fragment;
        this.context = context;
        this.profile = profile;
    }

    final ConnectFragment fragment;
    final Context context;
    final Profile profile;

    @Override
    public void onClick(View v) {
        Intent intent = VpnService.prepare(context);
        Core.INSTANCE.y(profile.getId());
        // Either way the fragment's onActivityResult gets request code 110; without a consent
        // Intent, it is called directly with RESULT_OK and no data.
        if (intent != null) {
            fragment.startActivityForResult(intent, 110);
        } else {
            fragment.onActivityResult(110, Activity.RESULT_OK, null);
        }
    }
}
