/*
 * Runs the ad layer of AdInstanceImpl inside Robolectric activities and checks what appears on
 * screen and in the app preferences as the main looper clock moves. The preferences hold both the
 * inputs each test writes and the outputs the layer records, such as last_splash_type,
 * last_banner_type and last_int_type. Ads are found by the prefix of their text in view trees and
 * dialogs, and started activities are read from, and drained out of, the activity shadow.
 */
package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** AdInstanceImpl's splash, banner, interstitial and purchase prompt. */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        prefs = TestHost.prefs();
        // today's config is in: the rules below read only what each test sets
        prefs.edit().putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
        // Granted before any activity starts, so no test here waits on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(TestHost.PERMISSIONS);
        // the launcher's OPPO store check of an earlier test stays in a static: no store here
        java.lang.reflect.Field oppoMarket = AdInstanceImpl.class.getDeclaredField("oppoMarket");
        oppoMarket.setAccessible(true);
        oppoMarket.set(null, false);
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static int gamesStarted(Activity activity) {
        int count = 0;
        // Draining every started intent means a later call counts only the activities started
        // after this one.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (UnityPlayerActivity.class.getName().equals(intent.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void offlineSplashFallsBackOnceThenStartsTheGameOnce() {
        TestHost.offline();
        RSPlashActivity activity = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        // Offline, the splash is expected to fall back to QQ_ADTYPE and record it within 5000 ms;
        // the game starts only after another 5000 ms, and exactly once.
        TestHost.idle(5000);
        assertEquals(AdInstanceImpl.QQ_ADTYPE, prefs.getInt("last_splash_type", 0));
        TestHost.idle(5000);
        assertEquals(1, gamesStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashNetworkFollowsThePrefsAndTheOppoStore() {
        // ad_type_splash picks the network; with 0 and the com.oppo.market package installed, the
        // OPPO_ADTYPE splash is expected instead, as a second child of the content view.
        prefs.edit().putInt("ad_type_splash", AdInstanceImpl.QQ_ADTYPE).commit();
        RSPlashActivity qq = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        TestHost.idle(100);
        assertNotNull(TestHost.find(content(qq), "QQ 广告"));

        prefs.edit().putInt("ad_type_splash", 0).commit();
        TestHost.install("com.oppo.market");
        RSPlashActivity oppo = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        TestHost.idle(100);
        assertEquals(2, content(oppo).getChildCount());
        assertNotNull(TestHost.find(content(oppo).getChildAt(1), "OPPO 开屏广告"));
    }

    @Test
    public void failedOppoSplashIsRemovedAndTheSecondTypeIsTried() {
        TestHost.offline();
        prefs.edit().putInt("ad_type_splash", AdInstanceImpl.OPPO_ADTYPE)
                .putInt("ad_type_splash_1", AdInstanceImpl.QQ_ADTYPE).commit();
        RSPlashActivity activity = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        // The failing OPPO_ADTYPE view is attached at once; by 3000 ms it is removed, and
        // QQ_ADTYPE from ad_type_splash_1 is recorded as the splash used.
        assertEquals(2, content(activity).getChildCount());
        TestHost.idle(3000);
        assertEquals(1, content(activity).getChildCount());
        assertEquals(AdInstanceImpl.QQ_ADTYPE, prefs.getInt("last_splash_type", 0));
        TestHost.idle(100);
        assertEquals(1, gamesStarted(activity));
    }

    @Test
    public void ttBannerShowsAndItsCloseButtonReloadsItAfterTheDelay() {
        // A 10000 ms close delay: the banner must still be gone at 9000 ms and be back after 10100
        // ms.
        prefs.edit().putInt(AdInstanceImpl.BANNER_CLOSE_DELAY, 10000).commit();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        TestHost.idle(100);
        assertNotNull(TestHost.find(game.bannerContainer, "TT 广告"));
        assertEquals(2, game.bannerContainer.getChildCount());
        // ads are on for good since okToShowAd's date: no privacy dialog
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Child 1 of the banner container is clicked as the close control; the whole container
        // empties, ad included.
        game.bannerContainer.getChildAt(1).performClick();
        assertEquals(0, game.bannerContainer.getChildCount());
        TestHost.idle(9000);
        assertEquals(0, game.bannerContainer.getChildCount());
        TestHost.idle(1100);
        assertNotNull(TestHost.find(game.bannerContainer, "TT 广告"));
    }

    @Test
    public void offlineBannerChainEndsWithoutAViewOrALoop() {
        TestHost.offline();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Offline, the banner chain is expected to record QQ_ADTYPE within 10 s; resetting the
        // record and waiting 60 s more shows that nothing retries, since a new attempt would write
        // it again.
        TestHost.idle(10000);
        assertEquals(AdInstanceImpl.QQ_ADTYPE, prefs.getInt("last_banner_type", 0));
        prefs.edit().putInt("last_banner_type", 0).commit();
        TestHost.idle(60000);
        assertEquals(0, prefs.getInt("last_banner_type", 0));
        assertEquals(0, game.bannerContainer.getChildCount());
    }

    @Test
    public void switchModeRotatesTheBannerAndItsCloseReachesThePurchasePrompt() {
        // In AD_MODE_SWITCH the banner moves away from last_banner_type, so TT_ADTYPE last time
        // gives QQ_ADTYPE now; PURCHASE_SWITCH 1 with interval 1 lets the first close open the pay
        // screen.
        prefs.edit().putInt(AdInstanceImpl.ADMODE_BANNER, AdInstanceImpl.AD_MODE_SWITCH)
                .putInt("last_banner_type", AdInstanceImpl.TT_ADTYPE)
                .putInt(AdInstanceImpl.PURCHASE_SWITCH, 1).putInt(AdInstanceImpl.PURCHASE_DIALOG_INT, 1).commit();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        TestHost.idle(100);
        assertNotNull(TestHost.find(game.bannerContainer, "QQ 广告"));

        TestHost.find(game.bannerContainer, "关闭").performClick();
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals("com.pelmedex.hens.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
        assertEquals("noads", pay.getStringExtra("pay_type"));
    }

    @Test
    public void interstitialShowsAfterTheDelayAndClosingSchedulesTheNext() {
        // The first interstitial is due after INT_CLOSE_DELAY: none at 500 ms, one showing at 1100
        // ms.
        prefs.edit().putInt(AdInstanceImpl.INT_CLOSE_DELAY, 1000).commit();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TestHost.idle(500);
        assertNull(ShadowDialog.getLatestDialog());
        TestHost.idle(600);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertNotNull(TestHost.find(first.getWindow().getDecorView(), "TT 广告"));

        first.dismiss();
        // Dismissing schedules the next one after the same delay, so a different dialog is showing
        // 1100 ms later.
        TestHost.idle(1100);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pauseCancelsThePendingInterstitialAndDropsTheQqBanner() {
        // ad_type set to QQ_ADTYPE gives a QQ banner; after pause, 2000 ms pass the 1000 ms delay
        // with no dialog, and the banner is gone.
        prefs.edit().putInt(AdInstanceImpl.INT_CLOSE_DELAY, 1000).putInt("ad_type", AdInstanceImpl.QQ_ADTYPE).commit();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TestHost.idle(100);
        assertNotNull(TestHost.find(controller.get().bannerContainer, "QQ 广告"));
        controller.pause();
        TestHost.idle(2000);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(TestHost.find(controller.get().bannerContainer, "QQ 广告"));
    }

    @Test
    public void interstitialRotationAndFallbackEndInMinusOne() {
        // Switch mode after TT_ADTYPE is expected to show the QQ_ADTYPE interstitial.
        prefs.edit().putInt(AdInstanceImpl.ADMODE_INT, AdInstanceImpl.AD_MODE_SWITCH)
                .putInt("last_int_type", AdInstanceImpl.TT_ADTYPE).commit();
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdInstanceImpl.doShowIntAd(activity);
        TestHost.idle(100);
        assertNotNull(TestHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ 插屏广告"));

        // Offline, with AD_MODE_ONLY and ADTYPE_INT_1 set to OPPO_ADTYPE, the failed load is
        // expected to be recorded as OPPO_ADTYPE with intRetryCount at 2.
        TestHost.offline();
        prefs.edit().putInt(AdInstanceImpl.ADMODE_INT, AdInstanceImpl.AD_MODE_ONLY)
                .putInt(AdInstanceImpl.ADTYPE_INT_1, AdInstanceImpl.OPPO_ADTYPE).commit();
        AdInstanceImpl.doShowIntAd(activity);
        TestHost.idle(100);
        assertEquals(AdInstanceImpl.OPPO_ADTYPE, prefs.getInt("last_int_type", 0));
        assertEquals(2, AdInstanceImpl.intRetryCount);
    }

    @Test
    public void purchasePromptOpensThePayScreenEveryThirdCallWhileSwitchedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With PURCHASE_SWITCH at 0, three calls start nothing.
        prefs.edit().putInt(AdInstanceImpl.PURCHASE_SWITCH, 0).commit();
        for (int i = 0; i < 3; i++) {
            AdInstanceImpl.showPurchaseDialog(activity, false);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Interval 3 over six calls is expected to open the pay screen twice; each intent is
        // drained inside the loop, so opens are counted per call.
        prefs.edit().putInt(AdInstanceImpl.PURCHASE_SWITCH, 1).putInt(AdInstanceImpl.PURCHASE_DIALOG_INT, 3).commit();
        int opened = 0;
        for (int i = 0; i < 6; i++) {
            AdInstanceImpl.showPurchaseDialog(activity, false);
            Intent pay = shadowOf(activity).getNextStartedActivity();
            if (pay != null) {
                assertEquals("noads", pay.getStringExtra("pay_type"));
                opened++;
            }
        }
        assertEquals(2, opened);
    }

    @Test
    public void ttIdsComeFromTheConfigOnlyWhenAllFourAreSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only three of the four TT ids are set, so the key and the banner are still expected to
        // be the YOUR_ defaults.
        prefs.edit().putString("tt_key", "5001").putString("tt_banner_id", "9001").putString("tt_splash_id", "9003").commit();
        assertEquals("YOUR_TT_APP_ID", AdInstanceID.getTTKey(activity));
        assertEquals("YOUR_TT_BANNER_ID", AdInstanceID.getTTBanner());

        // The fourth id switches all of them to the config: the key becomes 5001, and a banner
        // added to a bare FrameLayout is expected to end its text with the configured id 9001.
        prefs.edit().putString("tt_int_id", "9002").commit();
        assertEquals("5001", AdInstanceID.getTTKey(activity));
        ViewGroup container = new android.widget.FrameLayout(activity);
        AdInstanceImpl.addBannerView(activity, container);
        TestHost.idle(100);
        assertTrue(TestHost.find(container, "TT 广告").getText().toString().endsWith("/9001"));
        assertFalse(AdInstanceID.getTTInt().startsWith("YOUR"));
    }
}
