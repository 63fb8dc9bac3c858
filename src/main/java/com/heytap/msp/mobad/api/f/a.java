package com.heytap.msp.mobad.api.f;

/**
 * 
 * 广告生命周期的监听接口
 */
/**
 * The interface Ad lifecycle listener.
 */
public interface a extends b {
    /**
     * On ad ready.
     */
    void onAdReady();

    /**
     * On ad close.
     */
    void onAdClose();
}
