/*
 * Requests nothing from a server, unlike the real SDK: the outcome depends only on the network
 * state read at call time.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adstub.AdStandIn;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TT ad SDK's loader: an ad loads while the device is online, else the error
 * callback answers (a splash load once its timeout has passed).
 */
public class TTAdNative {
    private final Context context;
    private final TTAdConfig config;

    TTAdNative(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    private String label(AdSlot adSlot) {
        return "TT 广告 " + config.appId + "/" + adSlot.codeId;
    }

    /**
     * The timeout only delays the offline error; onTimeout is never called here.
     */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        final boolean online = AdStandIn.online(context);
        AdStandIn.post(() -> {
            if (online) {
                listener.onSplashAdLoad(new TTSplashAd(context, label(adSlot)));
            } else {
                listener.onError(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG);
            }
        }, online ? 0 : timeout);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    private void loadExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        final boolean online = AdStandIn.online(context);
        AdStandIn.post(() -> {
            if (online) {
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, label(adSlot))));
            } else {
                listener.onError(AdStandIn.NO_AD_CODE, AdStandIn.NO_AD_MSG);
            }
        }, 0);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
