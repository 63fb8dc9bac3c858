/*
 * Follows RSPlashActivity from a clean install through several paths. The main path runs from the
 * privacy view with its two links, through the OK button's permission request with code 1024 and
 * the splash ad, to a single start of UnityPlayerActivity; the exit, denial and no-ads paths are
 * checked too. TestHost.setUp runs before each test, and time moves only through TestHost.idle.
 */
package com.pelmedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmedex.hens.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's consent, permissions, splash ad and game start; also README's start command,
 * which prints what it sees.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The same three permissions, in order, so each result array below needs three entries that
     * line up with them.
     */
    private static final String[] PERMISSIONS = TestHost.PERMISSIONS;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @Test
    public void firstLaunchShowsPrivacyThenSplashAdThenGame() {
        RSPlashActivity activity = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.ta_splashtitle);
        TextView links = activity.findViewById(R.id.ta_splashcontent1);
        TextView permissionText = activity.findViewById(R.id.ta_splashcontent2);
        System.out.println("privacy view: " + title.getText() + "\n  " + links.getText() + "\n  " + permissionText.getText());
        assertEquals("感谢您使用母鸡农场APP", title.getText().toString());
        URLSpan[] spans = ((android.text.Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
        // Both pages are named after the product name hens: the first span is the privacy page,
        // the second the user agreement.
        assertEquals("http://product.example/privacy/hens.html", spans[0].getURL());
        assertEquals("http://product.example/user/hens.html", spans[1].getURL());
        assertTrue(permissionText.getText().toString().contains("存储空间"));

        activity.findViewById(R.id.ta_splashok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 1024 is the request code the activity asks with and later expects back in
        // onRequestPermissionsResult.
        assertEquals(1024, request.requestCode);
        // Drops one started activity, so the null check after the ad sees only what the ad itself
        // starts.
        shadowOf(activity).getNextStartedActivity();
        System.out.println("OK asks for: " + String.join(", ", request.requestedPermissions));

        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // Each 0 is PackageManager.PERMISSION_GRANTED; the shadow grant just before makes later
        // permission checks agree with this result.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {0, 0, 0});
        TestHost.idle(100);
        // The ad container is expected as the first child of the content view.
        ViewGroup adContainer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView ad = TestHost.find(adContainer, "TT 广告");
        System.out.println("splash ad in the container: " + ad.getText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The game starts only after the ad's 5000 ms, exactly once, and the splash finishes
        // behind it.
        TestHost.idle(5000);
        Intent game = shadowOf(activity).getNextStartedActivity();
        System.out.println("after the splash ad: started " + game.getComponent().getClassName() + ", splash finishing: " + activity.isFinishing());
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitClosesTheAppAndALaterLaunchAsksAtOnce() {
        RSPlashActivity first = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        first.findViewById(R.id.ta_splashexit).performClick();
        assertTrue(first.isFinishing());

        RSPlashActivity later = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        // After an exit, a new launch shows no privacy title and sends the 1024 permission request
        // straight away.
        assertNull(later.findViewById(R.id.ta_splashtitle));
        assertEquals(1024, shadowOf(later).getLastRequestedPermission().requestCode);
    }

    @Test
    public void anyDenialShowsToastOpensSettingsAndCloses() {
        RSPlashActivity activity = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        // One denial among three is enough: a toast, then the settings page of the app's own
        // package, then the activity finishes.
        activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {0, PackageManager.PERMISSION_DENIED, 0});
        assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.pelmedex.hens", settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoAdsBoughtTheGameStartsAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // With the permissions granted and no_ads_purchased set, the first started activity is
        // already the game, before any time passes.
        TestHost.prefs().edit().putBoolean("no_ads_purchased", true).commit();
        RSPlashActivity activity = Robolectric.buildActivity(RSPlashActivity.class).setup().get();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
