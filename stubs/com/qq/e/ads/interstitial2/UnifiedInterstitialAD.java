package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;

import adstub.AdStandIn;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the QQ ad SDK's interstitial: while online, loadAD reports onADReceive and
 * showAsPopupWindow shows a placeholder in a dialog whose dismissal reports onADClosed; offline,
 * onNoAD.
 */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private Dialog dialog;

    /**
     * The appId and posId arguments are ignored in this stub, so every placement gets the same
     * placeholder; the real SDK requests an ad for the placement id it is given.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        final boolean online = AdStandIn.online(activity);
        AdStandIn.post(() -> {
            if (online) {
                listener.onADReceive();
            } else {
                listener.onNoAD(new AdError(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG));
            }
        }, 0);
    }

    public void showAsPopupWindow(Activity activity) {
        dialog = AdStandIn.showDialog(activity, AdStandIn.placeholder(activity, "QQ 插屏广告", () -> listener.onADClicked(), () -> listener.onADExposure(), () -> close()), () -> listener.onADClosed());
        listener.onADOpened();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
