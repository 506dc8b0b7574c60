// Stand-in for Play In-App Review's ReviewManager. There is no Play Store here: a review request
// yields a ReviewInfo and launching the flow completes at once, as when the user closes the
// review card; nothing leaves the device.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import d.g.a.e.a.a.b;

public class ReviewManager {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }

    public Task<b> requestReviewFlow() {
        return Tasks.forResult(new b());
    }

    public Task<Void> launchReviewFlow(Activity activity, b reviewInfo) {
        return Tasks.forResult(null);
    }
}
