/*
 * Renders a local placeholder rather than a fetched ad.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import adstub.AdStandIn;

/**
 * Stand-in for a TT express ad (banner or interstitial): render gives a placeholder view; a banner
 * shows in its container, an interstitial in a dialog whose dismissal reports onAdDismiss.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final String label;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private View view;
    private Dialog dialog;

    TTNativeExpressAd(Context context, String label) {
        this.context = context;
        this.label = label;
    }

    /**
     * Empty in this stub, so no carousel interval takes effect.
     */
    public void setSlideIntervalTime(int millis) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void render() {
        view = AdStandIn.placeholder(context, label, () -> listener.onAdClicked(view, 4), () -> listener.onAdShow(view, 4), () -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "关闭");
            } else {
                destroy();
            }
        });
        // Reports a fixed 320 by 50 size whatever the slot requested, and onRenderFail is never
        // called.
        AdStandIn.post(() -> listener.onRenderSuccess(view, 320, 50), 0);
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = AdStandIn.showDialog(activity, view, () -> {
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
    }

    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }
}
