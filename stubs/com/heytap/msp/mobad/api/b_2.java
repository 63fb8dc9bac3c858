package com.heytap.msp.mobad.api;

import android.content.Context;

/**
 * Stand-in for the OPPO ad SDK's ad manager: init reports its success to the default init
 * listener; no ad service is reached.
 */
public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public void a(Context context, String appId, a_2 params) {
        com.heytap.msp.mobad.api.f.c.a.a();
    }
}
