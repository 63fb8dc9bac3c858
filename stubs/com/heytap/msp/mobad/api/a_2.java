/*
 * Keeps only the debug flag from its builder.
 */
package com.heytap.msp.mobad.api;

/**
 * Stand-in for the OPPO ad SDK's init settings.
 */
public class a_2 {
    public final boolean debug;

    private a_2(a builder) {
        this.debug = builder.debug;
    }

    public static class a {
        private boolean debug = false;

        public a a(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }
}
