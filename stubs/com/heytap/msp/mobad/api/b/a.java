package com.heytap.msp.mobad.api.b;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adstub.AdStandIn;

/**
 * Stand-in for the OPPO ad SDK's banner: while online, loading fills its view with a placeholder
 * and reports onAdReady; its close word removes the view and reports onAdClose; offline,
 * onAdFailed.
 */
public class a {
    private final Activity activity;
    private final FrameLayout view;
    private com.heytap.msp.mobad.api.f.a listener;

    public a(Activity activity, String posId) {
        this.activity = activity;
        this.view = new FrameLayout(activity);
    }

    public void a(com.heytap.msp.mobad.api.f.a listener) {
        this.listener = listener;
    }

    public FrameLayout b() {
        return view;
    }

    public void a() {
        final boolean online = AdStandIn.online(activity);
        AdStandIn.post(() -> {
            if (!online) {
                listener.onAdFailed(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG);
                return;
            }
            view.removeAllViews();
            view.addView(AdStandIn.placeholder(activity, "OPPO 广告", () -> listener.onAdClick(), () -> listener.onAdShow(), () -> {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                listener.onAdClose();
            }));
            listener.onAdReady();
        }, 0);
    }
}
