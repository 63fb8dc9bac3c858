package com.ixtavio.mobad.a.b;

import android.content.Context;

/**
 * The base of the skip count-down view; the count-down itself needs no context.
 */
public abstract class f {
    protected f(Context context) {
    }

    /**
     * Called with the seconds left before the ad may be skipped.
     */
    public abstract void onSkipCountDown(int countDown);
}
