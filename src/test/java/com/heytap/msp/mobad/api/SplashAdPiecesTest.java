/*
 * Tests three small pieces on their own, without an activity: the splash parameter builder, the
 * skip count-down callback and the default init listener's logging. Each is checked through
 * fields, a recorded list or ShadowLog.
 */
package com.heytap.msp.mobad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.heytap.msp.mobad.api.g.a;
import com.heytap.msp.mobad.api.g.b;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Splash ad parameters, the skip count-down and the default init listener. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdPiecesTest {
    @Test
    public void paramsKeepTheTimeoutInRangeAndIgnoreEmptyTexts() {
        a.a_2 builder = new a.a_2();
        // With no timeout set, the built params are expected to carry 5000.
        assertEquals(5000L, builder.a().a_4);
        // Of 2000, 3500 and 8000, only 3500 is expected to stick, and an empty title and a null
        // desc leave both fields null.
        a params = builder.a(2000L).a(3500L).a(8000L).a("").b(null).a();
        assertEquals(3500L, params.a_4);
        assertNull(params.b);
        assertNull(params.c);
        // The same builder is reused, so the 3500 timeout set earlier still shows up; the empty
        // strings after Hens and desc are expected not to replace them.
        params = builder.a("Hens").a("").b("desc").b("").a();
        assertEquals("Hens", params.b);
        assertEquals("desc", params.c);
        assertTrue(params.toString().startsWith("SplashAdParams{fetchTimeout=3500, title='Hens', desc='desc', showPreLoadPage=true"));
    }

    @Test
    public void skipCountDownReachesOnlyTheCallbackThatIsSet() {
        List<Integer> ticks = new ArrayList<Integer>();
        b skipView = new b() { };
        // A tick before any callback is set must pass without error and reach nothing.
        skipView.onSkipCountDown(5);
        skipView.setSkipCountDownCallBack(ticks::add);
        skipView.onSkipCountDown(4);
        skipView.setSkipCountDownCallBack(null);
        skipView.onSkipCountDown(3);
        assertEquals(List.of(4), ticks);
    }

    @Test
    public void defaultInitListenerLogsSuccessAndFailure() {
        com.heytap.msp.mobad.api.f.c.a.a();
        // A null reason is expected to be logged as an empty string after reason=.
        com.heytap.msp.mobad.api.f.c.a.a((String) null);
        com.heytap.msp.mobad.api.f.c.a.a("no network");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IInitListener");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("init success.", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("init failed.reason=", logs.get(1).msg);
        assertEquals("init failed.reason=no network", logs.get(2).msg);
    }
}
