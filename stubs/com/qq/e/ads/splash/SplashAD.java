package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import adstub.AdStandIn;
import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the QQ ad SDK's splash ad: while online, a placeholder shows in the container,
 * ticks each second and is dismissed after its count-down or by its close word; offline, onNoAD.
 */
public class SplashAD {
    private final Activity activity;
    private final SplashADListener listener;
    private boolean ended = false;

    /**
     * The container, appId, posId and fetchDelay arguments are ignored in this stub; the real SDK
     * requests an ad for posId and gives up on the fetch after fetchDelay.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    private void end() {
        if (!ended) {
            ended = true;
            listener.onADDismissed();
        }
    }

    private void tick(final long millisLeft) {
        if (ended) {
            return;
        }
        if (millisLeft <= 0) {
            end();
            return;
        }
        listener.onADTick(millisLeft);
        AdStandIn.post(() -> tick(millisLeft - 1000), 1000);
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final boolean online = AdStandIn.online(activity);
        AdStandIn.post(() -> {
            if (!online) {
                listener.onNoAD(new AdError(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG));
                return;
            }
            listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            View view = AdStandIn.placeholder(activity, "QQ 广告", () -> listener.onADClicked(), () -> {
                listener.onADPresent();
                listener.onADExposure();
                tick(AdStandIn.SPLASH_MILLIS);
            }, () -> end());
            container.removeAllViews();
            container.addView(view);
        }, 0);
    }
}
