package com.heytap.msp.mobad.api.b;

import android.app.Activity;
import android.app.Dialog;

import adstub.AdStandIn;

/**
 * Stand-in for the OPPO ad SDK's interstitial: while online, loading reports onAdReady and showing
 * puts a placeholder in a dialog whose dismissal reports onAdClose; offline, onAdFailed.
 */
public class b {
    private final Activity activity;
    private com.heytap.msp.mobad.api.f.d listener;
    private Dialog dialog;

    public b(Activity activity, String posId) {
        this.activity = activity;
    }

    public void a(com.heytap.msp.mobad.api.f.d listener) {
        this.listener = listener;
    }

    public void a() {
        final boolean online = AdStandIn.online(activity);
        AdStandIn.post(() -> {
            if (online) {
                listener.onAdReady();
            } else {
                listener.onAdFailed(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG);
            }
        }, 0);
    }

    public void b() {
        dialog = AdStandIn.showDialog(activity, AdStandIn.placeholder(activity, "OPPO 插屏广告", () -> listener.onAdClick(), () -> listener.onAdShow(), () -> c()), () -> listener.onAdClose());
    }

    public void c() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void d() {
        dialog = null;
    }
}
