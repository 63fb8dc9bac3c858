package com.heytap.msp.mobad.api.b;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adstub.AdStandIn;

/**
 * Stand-in for the OPPO ad SDK's splash ad: it starts at once, adding its view to the activity's
 * content frame beside the activity's own root. While online, a placeholder shows there, and its
 * count-down or close word reports onAdDismissed; offline, onAdFailed once the fetch timeout of
 * the params has passed.
 */
public class c {
    private boolean ended = false;

    public c(Activity activity, String posId, final com.heytap.msp.mobad.api.f.e listener, com.heytap.msp.mobad.api.g.a params) {
        final FrameLayout view = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        final Runnable end = () -> {
            if (!ended) {
                ended = true;
                listener.onAdDismissed();
            }
        };
        if (!AdStandIn.online(activity)) {
            AdStandIn.post(() -> listener.onAdFailed(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG), params.a_4);
            return;
        }
        view.addView(AdStandIn.placeholder(activity, "OPPO 开屏广告", () -> listener.onAdClick(), () -> {
            listener.onAdShow();
            AdStandIn.post(end, AdStandIn.SPLASH_MILLIS);
        }, end));
    }
}
