package com.lanratix.android.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import d.c.a.e_2;
import d.c.a.l.k.f.b;
import d.c.a.o.d_2;
import d.c.a.o.h.j_2;

class DelayedBgLoadListener implements d_2<String, b> {
    final PcLinkFragment owner;
    final Context context;

    DelayedBgLoadListener(PcLinkFragment fragment, Context context) {
        this.owner = fragment;
        this.context = context;
    }

    @Override
    public boolean a(Exception e, String model, j_2<b> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(b resource, String model, j_2<b> target, boolean dataSource, boolean isFirstResource) {
        owner.getMainHandler().postDelayed(() -> {
            if (!owner.destroyed) {
                e_2.q(context).q(owner.regionData.getItems().get(owner.selectedRegion).getImageUrl()).S(new ColorDrawable(Color.TRANSPARENT)).I().l(owner.bgImage);
            }
        }, 800);
        return false;
    }
}
