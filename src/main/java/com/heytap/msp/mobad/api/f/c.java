/*
 * Declares an init callback with a success and a failure method, plus a shared default instance
 * that only logs each outcome, writing a null failure reason as empty text.
 */
package com.heytap.msp.mobad.api.f;

/**
 * The interface Init listener.
 */
public interface c {
    /**
     * 初始化成功
     */
    void a();

    /**
     * 初始化失败
     *
     * @param reason 失败信息
     */
    void a(String reason);

    /**
     * 初始化默认监听
     */
    c a = new c() {
        @Override
        public final void a() {
            com.ixtavio.cmn.an.log.e.b("IInitListener", "init success.");
        }

        @Override
        public final void a(String reason) {
            com.ixtavio.cmn.an.log.e.c("IInitListener", "init failed.reason=" + (reason == null ? "" : reason));
        }
    };
}
