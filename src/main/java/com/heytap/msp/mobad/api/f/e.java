package com.heytap.msp.mobad.api.f;

/**
 * 通过重写 {@link b} 接口监听广告生命周期的监听接口。
 */
public interface e extends b {
    /**
     * 广告被关闭时回调。
     */
    void onAdDismissed();
}
