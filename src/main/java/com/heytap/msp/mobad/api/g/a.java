package com.heytap.msp.mobad.api.g;

import android.view.View;

import java.util.List;

/**
 * 开屏广告参数实体类
 */

public class a {
    /**
     * Fetch timeout in milliseconds; the builder keeps it within 3000 to 5000, and it defaults to
     * 5000.
     */
    public final long a_4;
    public final String b;
    public final String c;
    public final boolean d;
    public final View e;
    public final boolean f;
    public final b g;
    public final List<View> h;

    /**
     * Takes the builder's values as they are, so the list in h is the same reference the builder
     * holds, not a copy.
     */
    public a(a_2 builder) {
        this.a_4 = builder.fetchTimeout;
        this.b = builder.title;
        this.c = builder.desc;
        this.d = builder.showPreLoadPage;
        this.e = builder.bottomArea;
        this.f = builder.isUseSurfaceView;
        this.g = builder.splashSkipView;
        this.h = builder.clickViews;
    }

    @Override
    public String toString() {
        return "SplashAdParams{"
                + "fetchTimeout="
                + a_4
                + ", title='"
                + b
                + '\''
                + ", desc='"
                + c
                + '\''
                + ", showPreLoadPage="
                + d
                + ", bottomArea="
                + (e != null ? e : "null")
                + ", isUseSurfaceView="
                + f
                + ", splashSkipView="
                + g
                + ", clickViews="
                + h
                + '}';
    }

    /**
     * The type Builder.
     */
    public static class a_2 {
        /**
         * The builder has no setter for showPreLoadPage, bottomArea, isUseSurfaceView,
         * splashSkipView or clickViews, so built params always carry these defaults, and
         * clickViews stays null.
         */
        private long fetchTimeout = 5000L;
        private String title;
        private String desc;
        private boolean showPreLoadPage = true;
        private View bottomArea = null;
        private boolean isUseSurfaceView = false;
        private b splashSkipView = null;

        private List<View> clickViews;

        /**
         * Sets fetch timeout.
         * 设置拉取超时时间 （参数范围[3000, 5000]）
         *
         * @param fetchTimeout 拉取最大超时时间
         * @return this builder
         */
        public a_2 a(long fetchTimeout) {
            // A value outside the range is ignored and the previous value stays. For example,
            // a(2000) leaves 5000, and a(3500) then a(8000) leaves 3500.
            if (fetchTimeout >= 3000L && fetchTimeout <= 5000L)
            {
                this.fetchTimeout = fetchTimeout;
            }
            return this;
        }

        /**
         * 设置标题
         *
         * @param title the title
         * @return this builder
         */
        public a_2 a(String title) {
            // The title is stored only when this check returns false; otherwise the previous value
            // stays, which is null by default.
            if (!com.ixtavio.cmn.an.a.a.a(title))
            {
                this.title = title;
            }
            return this;
        }

        /**
         * 设置描述
         *
         * @param desc the desc
         * @return this builder
         */
        public a_2 b(String desc) {
            // Same rule as for the title: a rejected desc leaves the earlier value, null by
            // default.
            if (!com.ixtavio.cmn.an.a.a.a(desc))
            {
                this.desc = desc;
            }
            return this;
        }

        /**
         * Build splash ad params.
         *
         * @return the splash ad params
         */
        public a a() {
            return new a(this);
        }
    }
}
