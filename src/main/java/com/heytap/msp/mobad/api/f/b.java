package com.heytap.msp.mobad.api.f;

/**
 * 广告生命周期监听器
 */
public interface b {
    /**
     * 广告展示回调
     */
    void onAdShow();

    /**
     * 广告点击回调
     */
    void onAdClick();

    /**
     * 广告失败回调;
     *
     * @param str 错误描述
     */
    @Deprecated
    void onAdFailed(String str);

    /**
     * 广告失败回调;
     *
     * @param errorCode 错误码
     * @param errorMsg  错误描述
     */
    void onAdFailed(int errorCode, String errorMsg);
}
