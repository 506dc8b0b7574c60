package com.lanratix.android.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class DelayedBgLoadListener implements RequestListener<String, GlideDrawable> {
    final PcLinkFragment owner;
    final Context context;

    DelayedBgLoadListener(PcLinkFragment fragment, Context context) {
        this.owner = fragment;
        this.context = context;
    }

    @Override
    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean dataSource, boolean isFirstResource) {
        owner.getUiHandler().postDelayed(() -> {
            if (!owner.destroyed) {
                Glide.with(context).load(owner.regionData.getRegions().get(owner.selectedRegion).getImage()).placeholder(new ColorDrawable(Color.TRANSPARENT)).dontAnimate().into(owner.bgImage);
            }
        }, 800);
        return false;
    }
}
