package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adstub.AdStandIn;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the QQ ad SDK's banner view: while online, loadAD fills it with a placeholder and
 * reports onADReceive; its close word removes it and reports onADClosed; offline, onNoAD.
 */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private boolean destroyed = false;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        final boolean online = AdStandIn.online(getContext());
        AdStandIn.post(() -> {
            if (destroyed) {
                return;
            }
            if (!online) {
                listener.onNoAD(new AdError(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG));
                return;
            }
            removeAllViews();
            addView(AdStandIn.placeholder(getContext(), "QQ 广告", () -> listener.onADClicked(), () -> listener.onADExposure(), () -> {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(UnifiedBannerView.this);
                }
                listener.onADClosed();
            }));
            listener.onADReceive();
        }, 0);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
