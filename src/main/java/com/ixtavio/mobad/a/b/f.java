package com.ixtavio.mobad.a.b;

import android.content.Context;

/**
 * The base of the skip count-down view.
 */
public abstract class f {
    protected final Context context;

    protected f(Context context) {
        this.context = context;
    }

    /**
     * Called with the seconds left before the ad may be skipped.
     */
    public abstract void onSkipCountDown(int countDown);
}
