/*
 * Robolectric tests for the pay and settings screens. Each test opens WXPayEntryActivity with a
 * pay_type extra, then clicks its views or calls onResp. It then checks preferences, toasts,
 * whether the screen finishes, and the URLs VendorServer recorded. The "onpay" preference marks a
 * payment in progress and "no_ads_purchased" a completed one. Canned server answers are reset to
 * null in finally blocks so they cannot reach later steps.
 */
package com.pelmedex.hens.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.TestHost;
import com.pelmedex.SettingsActivity;
import com.pelmedex.hens.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.VendorServer;

/** The pay screen with the real WeChat and Alipay SDKs, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PayAndSettingsScreensTest {
    private static final String ALIPAY_ORDER = "api.store.example/pay/alipay.php";
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs TestHost's setup before each test and takes its preferences, which the tests both
        // seed and inspect.
        TestHost.setUp();
        prefs = TestHost.prefs();
    }

    /**
     * setup() takes the activity through create, start and resume, so resume-time work such as the
     * pending-payment check has already begun.
     */
    private static WXPayEntryActivity open(String payType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtra("pay_type", payType);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /**
     * The WeChat option needs both a stored wxid and the com.tencent.mm package; the first test
     * shows that a wxid alone keeps it hidden.
     */
    private void installWeChat() {
        prefs.edit().putString("wxid", "wx00hens00standin").commit();
        TestHost.install("com.tencent.mm");
    }

    /**
     * Reads which drawable resource the select icon came from, through Robolectric's shadow, to
     * tell selected from unselected.
     */
    private static int selectIcon(WXPayEntryActivity pay, int id) {
        return shadowOf(((ImageView) pay.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Only errCode is set; 0 is WeChat's success code and -2 its user-cancel code.
     */
    private static BaseResp payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void titleShowsThePriceAndWeChatNeedsAnIdAndTheApp() {
        WXPayEntryActivity pay = open("noads");
        assertEquals("支付5.0元永久去除广告", ((TextView) pay.findViewById(R.id.ta_title)).getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.ta_wxpay).getVisibility());

        // With pur_mny2 stored as "18" the unlock title shows 18.0; a wxid alone still leaves
        // WeChat hidden.
        prefs.edit().putString("pur_mny2", "18").putString("wxid", "wx00hens00standin").commit();
        pay = open("unlock");
        assertEquals("支付18.0元解锁宠物区文教度假区等所有区域并去广告", ((TextView) pay.findViewById(R.id.ta_title)).getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.ta_wxpay).getVisibility());

        installWeChat();
        pay = open("noads");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ta_wxpay).getVisibility());
        assertEquals(R.drawable.ta_select, selectIcon(pay, R.id.ta_wx_select));
        pay.findViewById(R.id.ta_alipay).performClick();
        assertEquals(R.drawable.ta_select, selectIcon(pay, R.id.ta_ali_select));
        assertEquals(R.drawable.ta_un, selectIcon(pay, R.id.ta_wx_select));
    }

    @Test
    public void alipayPaymentStaysUnpaidAndTheScreenUsable() throws Exception {
        WXPayEntryActivity pay = open("noads");
        // With an empty body for the Alipay order, onpay stays set after the click and closing
        // does not finish the screen; after idling, onpay is cleared.
        VendorServer.answer(ALIPAY_ORDER, "");
        try {
            pay.findViewById(R.id.ta_okpay).performClick();
            assertEquals("noads", prefs.getString("onpay", ""));
            pay.findViewById(R.id.ta_close).performClick();
            assertFalse(pay.isFinishing());
            TestHost.idle(100);
            assertEquals("", prefs.getString("onpay", ""));
        } finally {
            VendorServer.answer(ALIPAY_ORDER, null);
        }

        TestHost.idle(4000); // PayTask refuses a call within 3 s of the clock's start
        pay.findViewById(R.id.ta_okpay).performClick();
        TestHost.idle(100);
        // Waits in real time, up to 300 tries of 100 ms (30 s), for onpay to clear, since idling
        // alone does not finish this attempt.
        for (int i = 0; i < 300 && !prefs.getString("onpay", "").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Index 1 is this second order request; index 0 was the one answered with an empty body.
        assertTrue(VendorServer.requests.get(1).startsWith("http://" + ALIPAY_ORDER + "?uid="));
        assertEquals("", prefs.getString("onpay", ""));
        // The unanswered Alipay attempt clears onpay without granting the purchase, and closing
        // now finishes the screen.
        assertFalse(prefs.getBoolean("no_ads_purchased", false));
        pay.findViewById(R.id.ta_close).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void weChatOrderGoesToWeChatAndAPaidResultRemovesTheAds() {
        // The game screen starts first so its banner is showing; the later zero child count proves
        // the paid result removed it.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        TestHost.idle(100);
        assertTrue(game.bannerContainer.getChildCount() > 0);
        shadowOf(game).getNextStartedActivity();

        installWeChat();
        WXPayEntryActivity pay = open("noads");
        // the order becomes a PayReq for the real IWXAPI, which finds no WeChat pay entry here
        pay.findViewById(R.id.ta_okpay).performClick();
        TestHost.idle(100);
        // The WeChat order URL carries the stored wxid as wid, and onpay holds the pay type while
        // the result is awaited.
        assertTrue(VendorServer.requests.get(1).startsWith("http://api.store.example/pay/wxpay.php?wid=wx00hens00standin&uid="));
        assertEquals("noads", prefs.getString("onpay", ""));

        pay.onResp(payResult(0));
        assertTrue(prefs.getBoolean("no_ads_purchased", false));
        assertTrue(pay.isFinishing());
        assertEquals(0, game.bannerContainer.getChildCount());
        TestHost.idle(100);
        assertTrue(VendorServer.requests.get(VendorServer.requests.size() - 1).contains("purchase.php?pr=hens&mt=0&type=noads&cc=1&sd="));
        // Once no_ads_purchased is stored, both ad helpers refuse to show.
        assertFalse(AdInstanceImpl.okToShowAd(pay));
        assertFalse(AdInstanceImpl.showSplashAd(pay, new LinearLayout(pay), null));
    }

    @Test
    public void weChatErrorsStoreNothing() {
        installWeChat();
        // A retcode of -1 from the order server gives the error toast and leaves onpay empty.
        VendorServer.answer("api.store.example/pay/wxpay.php", "{\"retcode\": -1, \"retmsg\": \"busy\"}");
        WXPayEntryActivity pay;
        try {
            pay = open("noads");
            pay.findViewById(R.id.ta_okpay).performClick();
            TestHost.idle(100);
        } finally {
            VendorServer.answer("api.store.example/pay/wxpay.php", null);
        }
        assertEquals("订单返回错误，请重新再试", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("onpay", ""));

        // A cancel code of -2 gives the WeChat error toast, stores no purchase and keeps the
        // screen open.
        pay.onResp(payResult(-2));
        assertEquals("微信支付发生错误，请重新再试或者使用支付宝", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("no_ads_purchased", false));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void pendingPaymentIsCheckedWithTheServerOnResume() {
        // An onpay left from an earlier attempt makes the screen query paycheck.php on resume;
        // with no canned answer the payment stays unpaid.
        prefs.edit().putString("onpay", "noads").commit();
        WXPayEntryActivity pay = open("noads");
        TestHost.idle(100);
        assertTrue(VendorServer.requests.get(0).startsWith("http://api.store.example/pay/paycheck.php?uid="));
        assertFalse(prefs.getBoolean("no_ads_purchased", false));
        assertFalse(pay.isFinishing());

        prefs.edit().putString("onpay", "unlock").commit();
        // An answer of "1" confirms the pending unlock: both purchase flags are stored and the
        // screen finishes.
        VendorServer.answer("api.store.example/pay/paycheck.php", "1");
        try {
            pay = open("unlock");
            TestHost.idle(100);
        } finally {
            VendorServer.answer("api.store.example/pay/paycheck.php", null);
        }
        assertTrue(prefs.getBoolean("no_ads_purchased", false));
        assertEquals(1, prefs.getInt("unlock_all_purchased", 0));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void settingsScreenShowsBothPolicyLinks() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The layout's first two children are the policy TextViews, in the same order as the links
        // array.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        String[] links = {"http://product.example/privacy/hens.html", "http://product.example/user/hens.html"};
        for (int i = 0; i < links.length; i++) {
            Spanned text = (Spanned) ((TextView) root.getChildAt(i)).getText();
            assertEquals(links[i], text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        }
    }
}
