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
        this.a_4 = builder.a_4;
        this.b = builder.b;
        this.c = builder.c;
        this.d = builder.d;
        this.e = builder.e;
        this.f = builder.f;
        this.g = builder.g;
        this.h = builder.h;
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
         * The builder has no setter for d, e, f, g or h, so built params always carry these
         * defaults, and h stays null.
         */
        private long a_4 = 5000L;
        private String b;
        private String c;
        private boolean d = true;
        private View e = null;
        private boolean f = false;
        private b g = null;

        private List<View> h;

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
                this.a_4 = fetchTimeout;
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
                this.b = title;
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
                this.c = desc;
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
