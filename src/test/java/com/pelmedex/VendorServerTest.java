/*
 * Checks the requests AdInstanceImpl sends to VendorServer and what it does with the replies.
 * These cover the daily config written into the app preferences, the ids in the config query,
 * promote images with their market links and click and install reports, the no-ads image and the
 * upgrade prompt. Each test starts from TestHost.setUp, which clears the recorded requests. A
 * reply overridden with VendorServer.answer is reset to null in a finally block, so later tests
 * get the default again.
 */
package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.VendorServer;

/** What the app asks of the vendor's web server, and what it does with it. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerTest {
    private static final String CONFIG = "product.appvendor.example/download/check.php";
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        prefs = TestHost.prefs();
    }

    private static String lastRequest() {
        // Throws when nothing was recorded, so callers must have sent a request first.
        return VendorServer.requests.get(VendorServer.requests.size() - 1);
    }

    @Test
    public void dailyConfigIsStoredOnceADay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdInstanceImpl.getAdConfig(activity);
        TestHost.idle(100);
        // Numbers land as ints and ids and prices as strings, so each key has to be read with the
        // matching getter or SharedPreferences throws ClassCastException.
        assertEquals(1, prefs.getInt("ad_switch", 0));
        assertEquals(13, prefs.getInt("newsdk_version", 0));
        assertEquals(AdInstanceImpl.AD_MODE_ONLY, prefs.getInt("ad_mode_banner", 0));
        assertEquals(180000, prefs.getInt("int_close_delay", 0));
        assertEquals(3, prefs.getInt("pur_cl_int", 0));
        assertEquals("6", prefs.getString("pur_mny1", ""));
        assertEquals("18", prefs.getString("pur_mny2", ""));
        assertEquals("wx00hens00standin", prefs.getString("wxid", ""));
        assertEquals("9000000000000003", prefs.getString("qq_banner2_id", ""));
        assertEquals("887000001", prefs.getString("tt_splash_id", ""));
        assertEquals(2, prefs.getInt("promote_count", 0));
        assertEquals("farm.png", prefs.getString("img0", ""));
        assertEquals("com.example.zoo", prefs.getString("url1", ""));

        // A second call on the same day is expected to skip the request, leaving one in all.
        AdInstanceImpl.getAdConfig(activity);
        TestHost.idle(100);
        assertEquals(1, VendorServer.requests.size());
    }

    @Test
    public void aConfigReplyThatIsNotJsonChangesNothing() {
        VendorServer.answer(CONFIG, "<html>busy</html>");
        try {
            AdInstanceImpl.getAdConfig(Robolectric.buildActivity(Activity.class).setup().get());
            TestHost.idle(100);
        } finally {
            VendorServer.answer(CONFIG, null);
        }
        // The request still goes out, but a reply that is not JSON leaves every key unwritten.
        assertEquals(1, VendorServer.requests.size());
        assertFalse(prefs.contains("ad_switch"));
        assertFalse(prefs.contains("promote_count"));
    }

    @Test
    public void idsTheServerSees() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String uniqueId = AdInstanceImpl.getUniqueId(activity);
        // Sixteen lowercase hex digits, and the same value on a second call.
        assertTrue(uniqueId.matches("[0-9a-f]{16}"));
        assertEquals(uniqueId, AdInstanceImpl.getUniqueId(activity));
        assertEquals("hens", AdInstanceImpl.getProductName(activity));
        assertEquals(0, AdInstanceImpl.getMarketType(activity));
        // Installing com.huawei.appmarket moves the market type from 0 to 2, and the query carries
        // it as mt.
        TestHost.install("com.huawei.appmarket");
        assertEquals(2, AdInstanceImpl.getMarketType(activity));

        AdInstanceImpl.getAdConfig(activity);
        // The request is read with no idle, so it is expected to be recorded during the call
        // itself, with sdk=13 and active=0.
        assertEquals("http://" + CONFIG + "?pr=hens&mt=2&sdk=13&active=0&sd=" + uniqueId, lastRequest());
    }

    @Test
    public void promoteImageOpensItsMarketPageAndReportsTheClickAndTheInstall() {
        ActivityController<UnityPlayerActivity> first = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TestHost.idle(100);
        // The first game's pause and resume are expected to save the promote image under external
        // storage, which the second game then shows.
        first.pause().resume();
        TestHost.idle(100);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "prompt/zoo.png").isFile());

        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity game = controller.get();
        ImageView promote = (ImageView) game.promoteContainer.getChildAt(0);
        promote.performClick();
        Intent market = shadowOf(game).getNextStartedActivity();
        String packageName = market.getData().getQueryParameter("id");
        assertEquals("market://details?id=" + packageName, market.getDataString());
        // With no store package installed, the market intent names no package, and the click
        // report carries mt=0 and action=0.
        assertNull(market.getPackage());
        assertTrue(lastRequest().contains("market.php?fr=hens&pr=" + packageName + "&mt=0&action=0"));

        TestHost.install("com.oppo.market");
        promote.performClick();
        market = shadowOf(game).getNextStartedActivity();
        // Once com.oppo.market is installed, the intent is aimed at that package, and the link
        // gains a caller parameter with this app's package.
        assertEquals("com.oppo.market", market.getPackage());
        assertTrue(market.getDataString().endsWith("&caller=com.pelmedex.hens"));

        Intent added = new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:" + market.getData().getQueryParameter("id")));
        game.sendBroadcast(added);
        TestHost.idle(100);
        // The install broadcast for the promoted package is reported with mt=1 and action=1.
        assertTrue(lastRequest().contains("&mt=1&action=1"));

        int reports = VendorServer.requests.size();
        // After pause and destroy, the same broadcast adds no request: the receiver no longer
        // reacts once the game is gone.
        controller.pause().destroy();
        game.sendBroadcast(added);
        TestHost.idle(100);
        assertEquals(reports, VendorServer.requests.size());
    }

    @Test
    public void noAdsImageShowsOnceAllowedAndOpensThePayScreen() {
        // With can_show_noads set, the no-ads image is expected first in promoteContainer, and a
        // click opens the pay screen with pay_type noads.
        prefs.edit().putBoolean("can_show_noads", true).commit();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        game.promoteContainer.getChildAt(0).performClick();
        Intent pay = shadowOf(game).getNextStartedActivity();
        assertEquals("com.pelmedex.hens.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
        assertEquals("noads", pay.getStringExtra("pay_type"));
    }

    @Test
    public void newerSdkVersionShowsTheUpgradePromptWhoseOkOpensOurMarketPage() {
        // Version 14 is above the sdk=13 this build sends, so the upgrade prompt is expected; game
        // is declared outside the try so the answer is reset even if setup throws.
        VendorServer.answer(CONFIG, "{\"newsdk_version\": 14}");
        ActivityController<UnityPlayerActivity> game;
        try {
            game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            TestHost.idle(100);
        } finally {
            VendorServer.answer(CONFIG, null);
        }
        // The prompt is expected only after pause and resume, not straight after setup.
        game.pause().resume();
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您的版本过低，可以升级体验最新稳定版本", shadowOf(upgrade).getMessage().toString());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle(100);
        // OK opens the market page of this app's own package.
        assertEquals("market://details?id=com.pelmedex.hens", shadowOf(game.get()).getNextStartedActivity().getDataString());
    }
}
