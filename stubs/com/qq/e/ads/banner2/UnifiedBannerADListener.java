package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the QQ ad SDK's banner listener.
 */
public interface UnifiedBannerADListener {
    void onNoAD(AdError adError);

    void onADReceive();

    void onADOpenOverlay();

    void onADLeftApplication();

    void onADExposure();

    void onADCloseOverlay();

    void onADClosed();

    void onADClicked();
}
