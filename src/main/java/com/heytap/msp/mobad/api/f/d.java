package com.heytap.msp.mobad.api.f;

/**
 * 通过重写 {@link b} 接口监听广告生命周期的监听接口。
 */

public interface d extends b {

    /**
     * 广告ready回调，此广告可展示。
     */

    void onAdReady();

    /**
     * 广告close回调
     */

    void onAdClose();

}
