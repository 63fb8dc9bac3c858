package com.pelmedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.VendorServer;

/** Test helper: the vendor server stand-in, requests run inline, and the main looper's clock. */
public final class Jobs {
    public static void setUp() throws Exception {
        VendorServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The text of the first TextView in the tree, "" if none. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    /** Runs what the main looper has due within the next millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
