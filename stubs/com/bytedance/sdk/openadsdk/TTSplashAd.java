package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import adstub.AdStandIn;

/**
 * Stand-in for a TT splash ad: a placeholder view that, once shown, counts down and reports its
 * time-over; its close word reports a skip instead.
 */
public class TTSplashAd {
    private View view;
    private AdInteractionListener listener;
    private boolean ended = false;

    TTSplashAd(Context context, String label) {
        view = AdStandIn.placeholder(context, label, () -> listener.onAdClicked(view, getInteractionType()), () -> {
            listener.onAdShow(view, getInteractionType());
            AdStandIn.post(() -> {
                if (!ended) {
                    ended = true;
                    listener.onAdTimeOver();
                }
            }, AdStandIn.SPLASH_MILLIS);
        }, () -> {
            if (!ended) {
                ended = true;
                listener.onAdSkip();
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    /** 4: a download ad. */
    public int getInteractionType() {
        return 4;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
