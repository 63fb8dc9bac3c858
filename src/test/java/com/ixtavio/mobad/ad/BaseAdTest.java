/*
 * Drives BaseAd through a small subclass whose listener turns every callback into a string in
 * events. Each test therefore checks the exact order of load, show, close and error reports,
 * together with getState numbered as in IAd. TestHost.idle moves the clock that bounds the valid
 * window.
 */
package com.ixtavio.mobad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmedex.TestHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad life cycle. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdTest {
    private final List<String> events = new ArrayList<String>();

    /**
     * Wraps the protected startLoad, startShow and notifyError so tests can call them; each
     * wrapper passes a condition callable that decides whether the step goes ahead.
     */
    private class TestAd extends BaseAd {
        TestAd(int validDuration) {
            super(validDuration, new IAd.Listener() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    events.add(errorCode + " " + errorMsg);
                }

                @Override
                public void onLoaded() {
                    events.add("loaded");
                }

                @Override
                public void onClosed() {
                    events.add("closed");
                }
            });
        }

        void load(boolean allowed) {
            startLoad(() -> allowed);
        }

        void show() {
            startShow(() -> true);
        }

        void error() {
            notifyError(1, "error");
        }
    }

    @Test
    public void aLoadedAdIsValidOnlyWithinItsWindow() {
        TestAd ad = new TestAd(30000);
        // A false condition leaves the ad in state 0, and the refusal is expected to be reported
        // as error -1.
        ad.load(false);
        assertEquals(0, ad.getState());
        ad.load(true);
        ad.notifyLoaded(() -> true);
        assertEquals(List.of("-1 load with illegal state:0", "loaded"), events);
        assertTrue(ad.isValid());
        // 30001 ms is one past the 30000 ms window given to the constructor.
        TestHost.idle(30001);
        assertFalse(ad.isValid());
        // A duration of 0 is expected to count as valid even with nothing loaded.
        assertTrue(new TestAd(0).isValid());
    }

    @Test
    public void showNeedsALoadedAdAndClosesOncePerShow() {
        TestAd ad = new TestAd(-1);
        ad.show();
        ad.load(true);
        ad.notifyLoaded(null);
        ad.show();
        assertEquals(3, ad.getState());
        // Loading again while shown (state 3) is refused with -1; of the two close calls, only the
        // first reports closed.
        ad.load(true);
        ad.notifyClosed();
        ad.notifyClosed();
        ad.show();
        assertEquals(List.of("10006 ad data is null", "loaded", "-1 load with illegal state:3", "closed",
                "10008 ad had showd, please reload"), events);
    }

    @Test
    public void afterDestroyEverythingFailsAndErrorsAreSilent() {
        TestAd ad = new TestAd(-1);
        ad.destroy();
        ad.load(true);
        ad.show();
        // After destroy, load and show each report 11001, while notifyError adds nothing.
        ad.error();
        assertEquals(5, ad.getState());
        assertEquals(List.of("11001 ad has destroyed.", "11001 ad has destroyed."), events);
    }
}
