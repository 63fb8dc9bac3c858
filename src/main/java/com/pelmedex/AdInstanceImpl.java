/*
 * Mediates splash, interstitial and banner ads across three ad networks, identified by QQ_ADTYPE,
 * OPPO_ADTYPE and TT_ADTYPE, using a JSON config that is fetched at most once per calendar day and
 * stored in the app's private SharedPreferences. Activity lifecycle hooks start the config fetch,
 * promo image downloads, interstitial scheduling and banner loading. Each loader writes its
 * network as the last used type for its slot. On failure it asks the slot's selector, with redo
 * set, for a fallback network, so loaders hand off to one another until the selector returns -1.
 * All state is static and shared: retry counters, visibility and init flags, and the containers.
 * okToShowAd gates most entry points, and ad close events feed showPurchaseDialog.
 */
package com.pelmedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.heytap.msp.mobad.api.a_2;
import com.heytap.msp.mobad.api.b.a;
import com.heytap.msp.mobad.api.b.b;
import com.heytap.msp.mobad.api.b.c;
import com.heytap.msp.mobad.api.b_2;
import com.heytap.msp.mobad.api.f.d;
import com.heytap.msp.mobad.api.f.e;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all activities share one set of retry counters, containers, SDK init
 * flags and the visibility flag; view work in here assumes the main thread, because the SDK
 * callbacks and the AsyncTask post-execute hooks add and remove views directly.
 */
public class AdInstanceImpl {

    /**
     * Network ids stored in and read from preferences; a config value of 0 means unset, and the
     * selectors turn it into TT_ADTYPE (or OPPO_ADTYPE for splash on an oppoMarket device), while
     * -1 from a selector means stop trying.
     */
    public static final int QQ_ADTYPE = 1;
    public static final int OPPO_ADTYPE = 2;
    public static final int TT_ADTYPE = 3;

    /**
     * With AD_MODE_ONLY a slot keeps its primary network on first load; with AD_MODE_SWITCH the
     * selector moves away from whichever network the slot used last, so two networks alternate
     * across loads.
     */
    public static final int AD_MODE_ONLY = 1;
    public static final int AD_MODE_SWITCH = 2;

    public static final String ADMODE_SPLASH = "ad_mode_splash";
    public static final String ADMODE_INT = "ad_mode_int";
    public static final String ADMODE_BANNER = "ad_mode_banner";

    /**
     * Both delays are in milliseconds, since they go to sendMessageDelayed and postDelayed: 180000
     * is three minutes between interstitials, and 40000 is forty seconds before a closed TT banner
     * is requested again.
     */
    public static final String INT_CLOSE_DELAY = "int_close_delay";
    public static final int INT_CLOSE_DELAY_SEC = 180000;
    public static final String BANNER_CLOSE_DELAY = "banner_close_delay";
    public static final int BANNER_CLOSE_DELAY_SEC = 40000;

    /**
     * The plain key holds the slot's primary network and the _1 key holds the alternate that the
     * selectors use when they switch away from the last network; 0 in the alternate key lets the
     * selector pick its built-in fallback.
     */
    public static final String ADTYPE_INT = "ad_type_int";
    public static final String ADTYPE_INT_1 = "ad_type_int_1";
    public static final String ADTYPE = "ad_type";
    public static final String ADTYPE_1 = "ad_type_1";
    public static final String ADTYPE_SPLASH = "ad_type_splash";
    public static final String ADTYPE_SPLASH_1 = "ad_type_splash_1";


    /**
     * Config keys copied verbatim into preferences by processConfig; the two price keys are stored
     * as strings, and the rest are read by the purchase and no-ads logic below.
     */
    public static final String PURCHASE_UNLOCK_ALL_MONEY = "pur_mny2";
    public static final String PURCHASE_NO_ADS_MONEY = "pur_mny1";
    public static final String UNLOCK_ALL_PURCHASED = "unlock_all_purchased";
    public static final String NO_ADS_PURCHASED = "no_ads_purchased";
    public static final String PURCHASE_DIALOG_INT = "pur_cl_int";
    public static final String PURCHASE_SWITCH = "pur_swt";
    public static final String UPDATE_APK = "up_ak";

    private static String TAG = AdInstanceImpl.class.getSimpleName();
    /**
     * Main-thread handler for the delayed interstitial: showIntAd posts message 0 with the
     * Activity as obj, and activityPause removes it, so an ad only fires if the activity stays
     * resumed for the whole delay.
     */
    private static Handler intAdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = (Activity) msg.obj;
            doShowIntAd(activity);
        }
    };
    /**
     * Set to true only by onNoAdsPayd; banner callbacks check it before attaching a loaded view,
     * so ads that finish loading after a purchase are dropped.
     */
    private static boolean adsRemoved = false;
    /**
     * True when getMarketType reports 1 at splash time; cleared when an Oppo request fails with
     * code 11000, which makes the selectors stop picking OPPO_ADTYPE in every branch that depends
     * on this flag.
     */
    private static boolean oppoMarket = false;
    /**
     * Read by the delayed TT watchdogs and banner re-add runnables so that work posted before a
     * pause does nothing while the activity is hidden.
     */
    private static boolean activityVisible = true;
    /**
     * Last container passed to addBannerView, kept so onNoAdsPayd can empty it.
     */
    private static ViewGroup bannerContainer = null;
    /**
     * Counts consecutive interstitial fallbacks; getIntAdType resets it on a fresh request and
     * increments it on each retry, and the value decides when it returns -1.
     */
    static int intRetryCount = 0;
    private static int bannerRetryCount = 0;

    /**
     * Read by QQInterstitialADListener, which shows and closes whichever instance this field holds
     * when its callbacks fire.
     */
    static UnifiedInterstitialAD qqInterstitial = null;
    private static UnifiedBannerView qqBanner = null;

    /**
     * Guards initOppoSdk so the SDK is initialized once per process.
     */
    private static boolean oppoInitialized = false;
    private static boolean oppoBannerLoaded = false;

    private static boolean ttInitialized = false;
    public static boolean sTTDebug = false;
    /**
     * Render watchdog flags for TT ads: the loader clears the shown flag, onAdShow sets it, and a
     * runnable posted 5 s after load reloads once or falls back if it is still false.
     */
    private static boolean ttBannerShown = false;
    private static boolean ttBannerReshown = false;
    private static boolean ttIntShown = false;
    private static boolean ttIntReshown = false;


    /**
     * In-memory cache for getUniqueId, filled on the first call in the process.
     */
    private static String uniqueId = null;
    /**
     * Single install receiver, registered on the application context the first time the user is
     * sent to a store page and removed in activityDestroy.
     */
    static AppInstallReceiver installReceiver = null;

    /**
     * Full image addresses from the latest parsed config, waiting for downloadPromptImages, which
     * hands a copy to a background task and then empties this list.
     */
    private static ArrayList<String> promoteImageUrls = new ArrayList<String>();	//配置中宣传图片的url地址
    private static ViewGroup promoteContainer = null;
    private static ViewGroup noAdsContainer = null;
    private static Random random = new Random();

    /**
     * Number of pay screens launched in this process; it is not persisted, so it restarts at 0
     * after the process dies.
     */
    private static int purchaseDialogCount = 0;

    /**
     * Receives the response body of a UrlTask on the main thread; an empty string means the
     * request failed or was not HTTP 200.
     */
    public interface Callback
    {
        void onResponse(String result);
    }

    static class PurchaseMsgStruct
    {
        Activity activity = null;
        String label = "";
    }

    /**
     * Listens for PACKAGE_ADDED and reports an install (action 1) only when the added package
     * equals the one most recently sent to a store page through reportMarketAction.
     */
    private static class AppInstallReceiver extends BroadcastReceiver {

        private String packageName = "";
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("android.intent.action.PACKAGE_ADDED")){
                // For a package URI the scheme-specific part is the bare package name, which is
                // compared with the stored one.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName != null && packageName.equals(this.packageName)){
                    AdInstanceImpl.reportMarketAction(context, packageName, 1);
                }
            }

        }
        public void setPackageName(String packageName){
            this.packageName = packageName;
        }
    }
    /**
     * Unregisters through the application context because that is where reportMarketAction
     * registered it; nulling the field lets the next store visit register a fresh receiver.
     */
    public static void activityDestroy(Activity activity) {

        if (installReceiver != null) {
            Log.d(TAG, "activityDestroy");
            activity.getApplicationContext().unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    /**
     * Destroys the QQ banner, marks the activity hidden so pending TT watchdogs and banner re-adds
     * skip their work, and cancels the scheduled interstitial.
     */
    public static void activityPause(Activity activity) {
        if (qqBanner != null) {
            qqBanner.destroy();
            qqBanner = null;
        }
        activityVisible = false;
        intAdHandler.removeMessages(0);
    }

    /**
     * getAdConfig only starts an async request whose result is applied after this method returns,
     * so downloadPromptImages below drains image addresses left by an earlier config response, not
     * the one just requested.
     */
    public static void activityResume(Activity activity, ViewGroup bannerContainer) {

        getAdConfig(activity);
        downloadPromptImages(activity);
        showUpgradeDialog(activity);
        // Schedules the next interstitial after the configured delay rather than showing one now;
        // activityVisible is set after this and the handler only fires later, when the flag is
        // already true.
        showIntAd(activity);
        activityVisible = true;

        addBannerView(activity, bannerContainer);
        hideSystemUi(activity);

    }

    /**
     * Records the container so a later no-ads purchase can clear it, then asks the selector with
     * redo false, which resets the banner retry counter and starts a new fallback chain.
     */
    public static void addBannerView(Activity activity, ViewGroup bannerContainer) {
        if (!okToShowAd(activity))
            return;

        AdInstanceImpl.bannerContainer = bannerContainer;

        Log.d(TAG, "addBannerView");

        int bannerType = getBannerAdType(activity, false);

        // Values 1 and 2 pick those networks; any other non-negative value, such as an alternate
        // id from config, loads TT.
        if (bannerType == QQ_ADTYPE)
            addQQBannerView(activity, bannerContainer);
        else if (bannerType == OPPO_ADTYPE)
            addOppoBannerView(activity, bannerContainer);
        else
        if (bannerType >= 0)
            addTTBannerView(activity, bannerContainer);
    }

    /**
     * Initializes the Oppo SDK once, records OPPO_ADTYPE as the last banner type, creates and
     * loads the banner, and returns the view fetched before loading, which may not be populated
     * yet; the view is attached later in onAdReady.
     */
    public static View addOppoBannerView(final Activity activity, final ViewGroup container) {

        initOppoSdk(activity);

        //创建及加载一个Banner广告
        Log.d(TAG, "show Oppo banner");

        oppoBannerLoaded = false;

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        // commit writes synchronously, so a failure callback that runs right after load already
        // sees OPPO_ADTYPE as the last banner type in getBannerAdType.
        sp.edit().putInt("last_banner_type", OPPO_ADTYPE).commit();

        final a banner = new a(activity, AdInstanceID.getOppoBanner());
        banner.a(new com.heytap.msp.mobad.api.f.a() {

            @Override
            public void onAdReady() {

                View bannerView = banner.b();
                //将广告view添加到布局中
                if (bannerView != null && !adsRemoved) {
                    // Clearing first keeps a single banner in the container when an earlier banner
                    // or a fallback already filled it.
                    container.removeAllViews();
                    container.addView(bannerView);
                }
                Log.d(TAG, "Oppo onAdReady");
            }

            @Override
            public void onAdClose() {
                Log.d(TAG, "Oppo onAdClose");
                showPurchaseDialog(activity, false);
            }

            @Override
            public void onAdClick() {
                Log.d(TAG, "Oppo onAdClick");
            }

            @Override
            public void onAdFailed(final int errorCode, String s) {
                Log.d(TAG, "Oppo banner onAdFailed :" + s + "  errorCode:" + errorCode);

                if (errorCode == 11000)
                    oppoMarket = false;

                // The fallback type is computed at once, which bumps the banner retry counter now,
                // while the load itself runs 3000 ms later through the decor view; -1 or
                // OPPO_ADTYPE loads nothing.
                final int retryType = getBannerAdType(activity, true);

                View decorView = activity.getWindow().getDecorView();
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (retryType == QQ_ADTYPE)
                            addQQBannerView(activity, container);
                        else if (retryType == TT_ADTYPE)
                            addTTBannerView(activity, container);
                    }
                }, 3000);
            }

            @Override
            public void onAdFailed(String s) {
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "Oppo onAdShow");
            }
        });

        View bannerView = banner.b();
        banner.a(); // 加载广告

        return bannerView;
    }

    /**
     * Clears splashJumped, records OPPO_ADTYPE as the last splash type and requests an Oppo splash
     * with a 3000 ms fetch timeout and the activity title as app name; any exception while
     * building the request reports onAdFailed straight away.
     */
    public static void addOppoSplashAd(final Activity activity, final ViewGroup container, final AdCallback callback) {
        Log.d(TAG, "addOppoSplashAd");

        initOppoSdk(activity);
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        sp.edit().putInt("last_splash_type", OPPO_ADTYPE).commit();

        splashJumped = false;
        try {
            com.heytap.msp.mobad.api.g.a params = new com.heytap.msp.mobad.api.g.a.a_2()
                    .a(3000L) //设置拉取超时
                    .a(activity.getTitle().toString())//设置app应用名
                    .b("")//设置描述
                    .a();
            new c(activity, AdInstanceID.getOppoSplash(), new e() {

                @Override
                public void onAdFailed(int errorCode, String s) {
                    Log.i(TAG, "Oppo splash onAdFailed " + s + "  errorCode:" + errorCode);

                    if (errorCode == 11000)
                        oppoMarket = false;

                    // Once this splash hands off to another network, splashJumped is set, so later
                    // failures or dismissals from this Oppo request no longer reach the caller's
                    // callback.
                    int retryType = getSplashAdType(activity, true);
                    if (retryType == -1)
                    {
                        if (!splashJumped) {
                            callback.onAdFailed();
                        }
                        else
                        {
                            Log.e(TAG, "splash jumped");
                        }
                    }
                    else if (retryType == TT_ADTYPE) {
                        splashJumped = true;
                        // Removes the second child of the content root before the fallback network
                        // adds its own splash.
                        removeSplashView(activity);
                        addTTSplashAd(activity, container, callback);
                    } else {
                        splashJumped = true;
                        removeSplashView(activity);
                        addQQSplashAd(activity, container, callback);
                    }
                }

                @Override
                public void onAdFailed(String s) {

                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "Oppo splash onAdPresent");

                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "Oppo splash onAdClick");
                    callback.onAdClicked();
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "Oppo splash onAdDismissed");

                    if (!splashJumped) {
                        callback.onAdDismissed();
                    }
                    else
                    {
                        Log.e(TAG, "splash jumped");
                    }
                }

            }, params);
        } catch (Exception ex)
        {
            Log.w(TAG, "", ex);
            callback.onAdFailed();
        }
    }

    /**
     * With ads allowed or no-ads bought, shows the no-ads offer only if it is unlocked and not yet
     * purchased, otherwise a promo image; with ads off it shows the settings banner.
     * can_show_noads is set by showPurchaseDialog once more than one pay screen has opened.
     */
    public static void addPromoteView(final Activity activity, ViewGroup container) {

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        boolean showNoads = sp.getBoolean("can_show_noads", false);
        boolean noads = sp.getBoolean(NO_ADS_PURCHASED, false);

        if ( (okToShowAd(activity) || noads) )
        {
            if ( showNoads && !noads )
                showNoAds(activity, container);
            else
                showPromoteImage(activity, container);
        }
        else
        {
            showSettingsBanner(activity, container);
        }


    }

    /**
     * Blocking GET with 60 s connect and read timeouts that returns the body lines joined without
     * line breaks, or an empty string on a non-200 status or any exception; it runs on UrlTask's
     * background thread.
     */
    static private String requestUrl(String theUrl) {

        HttpURLConnection mHttpUrlConnection = null;
        BufferedReader reader = null;
        String result = "";

        try {
            URL url = new URL(theUrl);
            mHttpUrlConnection = (HttpURLConnection) url.openConnection();
            mHttpUrlConnection.setConnectTimeout(60000);
            mHttpUrlConnection.setReadTimeout(60000);
            mHttpUrlConnection.setUseCaches(false);
            mHttpUrlConnection.setRequestMethod("GET");
            mHttpUrlConnection.connect();
            if (mHttpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {  //判断请求是否成功响应
                reader = new BufferedReader(new InputStreamReader(mHttpUrlConnection.getInputStream()));
                String line;
                StringBuilder stringBuilder = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result = stringBuilder.toString();
            }

        } catch (Exception e) {
            Log.d(TAG, "urlRequest Exception : " + e);
        }
        finally {
            if (mHttpUrlConnection != null) {
                mHttpUrlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * Copies each known key from the JSON response into preferences, so keys missing from the
     * response keep their stored values. An empty or malformed body throws at the JSONObject
     * constructor and changes nothing; a type error partway through stops parsing, but keys
     * already put are still committed below.
     */
    private static void processConfig(Activity activity, String result) {

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        try {
            JSONObject jo = new JSONObject(result);

            Log.d(TAG, "processConfig");

            if (jo.has("ad_switch")) {
                int adSwitch = jo.getInt("ad_switch");
                // These early commits also flush everything queued on the shared editor so far;
                // keys put without a commit are written by the final commit at the end.
                edit.putInt("ad_switch", adSwitch).commit();
                Log.d(TAG, "getSwitch:" + adSwitch);
            }
            if (jo.has("newsdk_version")) {
                int newsdk = jo.getInt("newsdk_version");
                edit.putInt("newsdk_version", newsdk).commit();
                Log.d(TAG, "new sdk:" + newsdk);
            }

            if (jo.has("ad_type")) {
                edit.putInt("ad_type", jo.getInt("ad_type")).commit();
            }
            if (jo.has("ad_type_1")) {
                edit.putInt(ADTYPE_1, jo.getInt(ADTYPE_1)).commit();
            }
            if (jo.has("int_close_delay")) {
                edit.putInt(INT_CLOSE_DELAY, jo.getInt(INT_CLOSE_DELAY));
            }
            if (jo.has("banner_close_delay")) {
                edit.putInt(BANNER_CLOSE_DELAY, jo.getInt(BANNER_CLOSE_DELAY));
            }

            if (jo.has("ad_type_int")) {
                edit.putInt("ad_type_int", jo.getInt("ad_type_int"));
            }
            if (jo.has("ad_type_splash")) {
                edit.putInt("ad_type_splash", jo.getInt("ad_type_splash"));
            }
            if (jo.has("ad_type_int_1")) {
                edit.putInt("ad_type_int_1", jo.getInt("ad_type_int_1"));
            }
            if (jo.has("ad_type_splash_1")) {
                edit.putInt("ad_type_splash_1", jo.getInt("ad_type_splash_1"));
            }
            if (jo.has("ad_mode_splash")) {
                edit.putInt("ad_mode_splash", jo.getInt("ad_mode_splash"));
            }
            if (jo.has("ad_mode_int")) {
                edit.putInt("ad_mode_int", jo.getInt("ad_mode_int"));
            }
            if (jo.has("ad_mode_banner")) {
                edit.putInt("ad_mode_banner", jo.getInt("ad_mode_banner"));
            }
            //Purchase
            if (jo.has(PURCHASE_SWITCH)) {
                edit.putInt(PURCHASE_SWITCH, jo.getInt(PURCHASE_SWITCH));
            }
            if (jo.has(PURCHASE_NO_ADS_MONEY)) {
                edit.putString(PURCHASE_NO_ADS_MONEY, jo.getString(PURCHASE_NO_ADS_MONEY));
            }
            if (jo.has(PURCHASE_UNLOCK_ALL_MONEY)) {
                edit.putString(PURCHASE_UNLOCK_ALL_MONEY, jo.getString(PURCHASE_UNLOCK_ALL_MONEY));
            }
            if (jo.has(UNLOCK_ALL_PURCHASED)) {
                edit.putInt(UNLOCK_ALL_PURCHASED, jo.getInt(UNLOCK_ALL_PURCHASED));
            }
            if (jo.has(NO_ADS_PURCHASED)) {
                edit.putBoolean(NO_ADS_PURCHASED, jo.getBoolean(NO_ADS_PURCHASED));
            }
            if (jo.has("wxid")) {
                edit.putString("wxid", jo.getString("wxid"));
            }
            if (jo.has("pay_dialog_show_time")) {
                edit.putInt("pay_dialog_show_time", jo.getInt("pay_dialog_show_time"));
            }
            if (jo.has(PURCHASE_DIALOG_INT)) {
                edit.putInt(PURCHASE_DIALOG_INT, jo.getInt(PURCHASE_DIALOG_INT));
            }


            //Ad instance ID


            if (jo.has("qq_app2_key")) {
                // Network ids are only taken when the app key for that network is present, so a
                // response without the key leaves the stored ids untouched.
                edit.putString("qq_app2_key", jo.getString("qq_app2_key"));
                if (jo.has("qq_int2_id"))
                    edit.putString("qq_int2_id", jo.getString("qq_int2_id"));
                if (jo.has("qq_splash2_id"))
                    edit.putString("qq_splash2_id", jo.getString("qq_splash2_id"));
                if (jo.has("qq_banner2_id"))
                    edit.putString("qq_banner2_id", jo.getString("qq_banner2_id"));
            }
            if (jo.has("tt_key")) {
                edit.putString("tt_key", jo.getString("tt_key"));
                if (jo.has("tt_int_id"))
                    edit.putString("tt_int_id", jo.getString("tt_int_id"));
                if (jo.has("tt_splash_id"))
                    edit.putString("tt_splash_id", jo.getString("tt_splash_id"));
                if (jo.has("tt_banner_id"))
                    edit.putString("tt_banner_id", jo.getString("tt_banner_id"));
            }

            // Each promo entry stores the image file name and a "url" value that pickPromoteIndex
            // and openMarketPage treat as a package name; for img ending "dir/pic.png" the stored
            // name is "pic.png", while the full address goes to promoteImageUrls for download.
            if (jo.has("promote")) {
                JSONArray jsonArray = jo.getJSONArray("promote");
                edit.putInt("promote_count", jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject promote = jsonArray.getJSONObject(i);
                    String url = promote.getString("url");
                    String img = promote.getString("img");
                    String imgName = img.substring(img.lastIndexOf("/") + 1);
                    edit.putString("img" + i, imgName);
                    edit.putString("url" + i, url);
                    promoteImageUrls.add(img);
                }

            }

        }
        catch (JSONException e) {
            Log.d(TAG, "Json parse error");
        }
        // Also commits when parsing failed partway, keeping whatever was put before the exception.
        edit.commit();
    }

    /**
     * For an install request, launches the package if it is already installed; otherwise, and
     * always when isUpdate is true, opens a market details URI aimed at the first store package
     * found from a fixed list, adding that store's extra query parameters. If none is found, the
     * intent stays implicit. A store visit also reports action 0 and arms the install receiver.
     */
    private static void openMarketPage(Activity activity, String packageName, boolean isUpdate)
    {
        String marketStr = "";

        //launch our app'market page
        Intent toAppMarket = new Intent(Intent.ACTION_VIEW);

        PackageManager packageManager = activity.getPackageManager();

        //检查应用是否已经安装
        boolean notInstalled = false;
        if (!isUpdate)
        {
            try
            {
                packageManager.getApplicationInfo(packageName, 0);
            } catch (android.content.pm.PackageManager.NameNotFoundException e)
            {
                notInstalled = true;
            }
        }
        else
            notInstalled = true;

        if (notInstalled)
        {
            marketStr = "market://details?id=" + packageName;
            try
            {
                packageManager.getApplicationInfo("com.oppo.market", 0);
                toAppMarket.setPackage("com.oppo.market");
                marketStr += "&caller=" + activity.getPackageName();
            } catch (android.content.pm.PackageManager.NameNotFoundException e2)
            {

                try {
                    packageManager.getApplicationInfo("com.heytap.market", 0);
                    toAppMarket.setPackage("com.heytap.market");
                    marketStr += "&caller=" + activity.getPackageName();
                } catch (android.content.pm.PackageManager.NameNotFoundException e3) {
                    /*
                     * 如果没有安装oppo应用商店，如果是游戏中心则转回com开头
                     */
                    int pos2 = marketStr.indexOf(".nearme.gamecenter");
                    if (pos2 > 1)
                    {
                        marketStr = marketStr.substring(0, pos2);
                    }

                    try
                    {
                        packageManager.getApplicationInfo("com.huawei.appmarket", 0);
                        toAppMarket.setPackage("com.huawei.appmarket");
                        marketStr += "&caller=" + activity.getPackageName();
                    } catch (android.content.pm.PackageManager.NameNotFoundException e4)
                    {

                        try
                        {
                            packageManager.getApplicationInfo("com.bbk.appstore", 0);
                            toAppMarket.setPackage("com.bbk.appstore");
                            marketStr += "&th_name=";
                            // This store gets a th_name parameter whose value depends on whether
                            // the page is opened for an update.
                            marketStr += isUpdate ? "self_update" : "need_comment";
                        } catch (android.content.pm.PackageManager.NameNotFoundException e5)
                        {

                            try
                            {
                                packageManager.getApplicationInfo("com.xiaomi.market", 0);
                                toAppMarket.setPackage("com.xiaomi.market");
                            } catch (android.content.pm.PackageManager.NameNotFoundException e6)
                            {
                                try
                                {
                                    packageManager.getApplicationInfo("com.tencent.android.qqdownloader", 0);
                                    toAppMarket.setPackage("com.tencent.android.qqdownloader");
                                } catch (android.content.pm.PackageManager.NameNotFoundException e7)
                                {

                                }
                            }
                        }

                    }// 没有安装华为，进入其他安装应用商店

                }

            }
        }

        if (notInstalled)
        {
            // Reporting action 0 registers the receiver that later reports the install for this
            // package.
            toAppMarket.setData(Uri.parse(marketStr));
            AdInstanceImpl.reportMarketAction(activity, packageName, 0);
        }
        else
            toAppMarket = packageManager.getLaunchIntentForPackage(packageName);

        try
        {
            // NEW_TASK lets the store or launched app start in its own task.
            toAppMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(toAppMarket);
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Fires an async GET that reports the product, package, market type, action and device id,
     * ignoring the response. Action 0 means the user was sent to a store, and then the single
     * receiver is registered once and pointed at this package; action 1 comes from that receiver
     * on install.
     */
    private static void reportMarketAction(Context context, String packageName, int action) {

        String url = String.format("http://product.appvendor.example/market.php?fr=%s&pr=%s&mt=%d&action=%d&sd=%s", getProductName(context),
                packageName, getMarketType(context), action, getUniqueId(context));
        UrlTask task = new UrlTask();
        task.execute(url);

        if (action == 0)	//go to market
        {
            if (installReceiver == null) {
                installReceiver = new AppInstallReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_ADDED");
                filter.addDataScheme("package");
                context.getApplicationContext().registerReceiver(installReceiver, filter);
            }
            installReceiver.setPackageName(packageName);
        }
    }

    /**
     * Returns null when the asset is missing or cannot be decoded; the IOException is only
     * printed.
     */
    private static Bitmap loadAssetBitmap(Activity activity, String filename) {
        Bitmap bitmap = null;
        AssetManager am = activity.getResources().getAssets();
        try {
            InputStream is = am.open(filename);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }

    /** Loads a QQ banner into the container. */
    private static View addQQBannerView(final Activity activity, final ViewGroup container) {

        // Records QQ_ADTYPE before loading so that a failure in onNoAD sees it as the last banner
        // type; if either configured id is empty, both key and placement fall back together to
        // AdInstanceID defaults.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        sp.edit().putInt("last_banner_type", QQ_ADTYPE).commit();

        String qqkey = sp.getString("qq_app2_key", "");
        String qqbanner = sp.getString("qq_banner2_id", "");

        if (qqbanner.isEmpty() || qqkey.isEmpty())
        {
            qqkey = AdInstanceID.getQQKey();
            qqbanner = AdInstanceID.getQQBanner();
            Log.d(TAG, "getQQBannerView key not set");
        }

        // Kept in a static field so activityPause can destroy it and onADReceive can tell whether
        // it is still alive.
        qqBanner = new UnifiedBannerView(activity, qqkey, qqbanner, new UnifiedBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {

                Log.d(TAG, "getQQBannerView onNoAD" + adError.getErrorMsg());
                // Unlike the Oppo path, the fallback starts at once without a delay; -1 or
                // QQ_ADTYPE loads nothing.
                int retryType = getBannerAdType(activity, true);

                if (retryType == OPPO_ADTYPE)
                    addOppoBannerView(activity, container);
                else if (retryType == TT_ADTYPE)
                    addTTBannerView(activity, container);

            }

            @Override
            public void onADReceive() {
                Log.d(TAG, "getQQBannerView onADReceive");
                // Null here means activityPause destroyed the banner while it was loading, so
                // nothing is attached.
                if (qqBanner != null) {
                    Point p = new Point();
                    activity.getWindowManager().getDefaultDisplay().getSize(p);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    container.removeAllViews();
                    // A view can only have one parent, so the banner is detached from any earlier
                    // container before it is added again.
                    ViewGroup parent = (ViewGroup) qqBanner.getParent();
                    if (parent != null)
                        parent.removeAllViews();
                    if (!AdInstanceImpl.adsRemoved)
                        container.addView(qqBanner, params);
                }
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADLeftApplication() {            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "getQQBannerView onADExposure");
            }

            @Override
            public void onADCloseOverlay() {
            }

            @Override
            public void onADClosed() {
                showPurchaseDialog(activity, false);
            }

            @Override
            public void onADClicked() {
            }
        });

        qqBanner.loadAD();

        return qqBanner;
    }

    /**
     * Shows the interstitial held in qqInterstitial as soon as it loads, falls back through
     * getIntAdType on no-fill, and on close schedules the next interstitial, restores immersive
     * mode and may open the pay screen; setActivity must be called before loading because every
     * callback uses that activity.
     */
    static class QQInterstitialADListener implements UnifiedInterstitialADListener
    {
        Activity activity = null;
        public void setActivity(Activity activity)
        {
            this.activity = activity;
        }
        @Override
        public void onADReceive() {

            AdInstanceImpl.qqInterstitial.showAsPopupWindow(activity);
        }

        @Override
        public void onNoAD(AdError adError) {
            Log.i(TAG, "qq LoadInterstitialAd Fail:" + adError.getErrorMsg());

            int retryType = getIntAdType(activity, true);
            if (retryType == OPPO_ADTYPE)
                showOppoInterstitialAd(activity);
            else if (retryType == TT_ADTYPE)
                addTTInterstitialAd(activity);

        }

        @Override
        public void onADOpened() {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADClicked() {
            // A click closes the popup at once, which leads to onADClosed and so reschedules the
            // next interstitial.
            qqInterstitial.close();
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADClosed() {
            AdInstanceImpl.showIntAd(activity);
            AdInstanceImpl.hideSystemUi(activity);
            showPurchaseDialog(activity, false);
        }
        @Override
        public void onVideoCached() {
        }
    }

    /**
     * Records QQ_ADTYPE as the last splash type, resolves ids like the banner path, and shows the
     * splash in the container with fetch timeout 0; it returns true whatever happens, and results
     * reach the caller only through the callback.
     */
    private static boolean addQQSplashAd(final Activity activity, final ViewGroup container, final AdCallback callback) {
        Log.d(TAG, "addQQSplashAd");

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        sp.edit().putInt("last_splash_type", QQ_ADTYPE).commit();
        String qqkey = sp.getString("qq_app2_key", "");
        String qqsplash = sp.getString("qq_splash2_id", "");

        if (qqsplash.isEmpty() || qqkey.isEmpty())
        {
            qqkey = AdInstanceID.getQQKey();
            qqsplash = AdInstanceID.getQQSplash();
            Log.d(TAG, "addQQSplashAd key not set");
        }

        SplashAD mSplashAD = new SplashAD(activity, container, qqkey, qqsplash, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.i(TAG, "qq SplashADDismissed");
                callback.onAdDismissed();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.i(TAG, "qq LoadSplashADFail, eCode=" + adError.getErrorMsg());

                // A -1 from the selector, meaning the single splash fallback is used up, reports
                // failure; otherwise OPPO_ADTYPE goes to Oppo and any other value goes to TT.
                int retryType = getSplashAdType(activity, true);

                if (retryType == -1)
                {
                    callback.onAdFailed();
                }
                else if (retryType == OPPO_ADTYPE) {
                    addOppoSplashAd(activity, container, callback);
                } else {
                    addTTSplashAd(activity, container, callback);
                }

            }

            @Override
            public void onADPresent() {
                Log.i(TAG, "qq SplashADPresent");

            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "qq SplashADClicked");
                callback.onAdClicked();
            }

            /**
             * 倒计时回调，返回广告还将被展示的剩余时间。
             *
             * @param millisUntilFinished 剩余毫秒数
             */
            @Override
            public void onADTick(long millisUntilFinished) {
                Log.i(TAG, "SplashADTick " + millisUntilFinished + "ms");
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long l) {
            }
            }, 0);

        mSplashAD.fetchAndShowIn(container);

        return true;
    }

    /**
     * Starts from ad_type (0 becomes TT) and, in switch mode or on retry, moves away from the last
     * network used. Example with ad_type 1, ad_type_1 0, no oppoMarket: first call gives 1; QQ
     * fails, retry 1 sees last 1 and gives 3; TT fails, retry 2 sees last 3, keeps 1, then hits
     * the retry limit and gives -1.
     */
    private static int getBannerAdType(Activity activity, boolean redo) {

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);

        if (redo)
            bannerRetryCount++;
        else
            bannerRetryCount = 0;

        int lastBannerType = sp.getInt("last_banner_type", 0);
        int bannerMode = sp.getInt("ad_mode_banner", AD_MODE_ONLY);
        int adType = sp.getInt("ad_type", 0);
        int adType1 = sp.getInt("ad_type_1", 0);

        int bannerType = adType;
        if (adType == 0)
            bannerType = TT_ADTYPE;

        if ( bannerMode == AD_MODE_SWITCH || redo)
        {
            // When the primary network differs from the last one used, the primary is kept as is.
            if (bannerType != lastBannerType) {}
            else
            if (lastBannerType == QQ_ADTYPE) {
                if (oppoMarket && adType1 == 0)
                    bannerType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    bannerType = TT_ADTYPE;
                else
                    bannerType = adType1;
            }
            else if (lastBannerType == OPPO_ADTYPE) {
                if (adType1 == 0)
                    bannerType = QQ_ADTYPE;
                else
                    bannerType = adType1;
                }
            else if (lastBannerType == TT_ADTYPE) {
                if (oppoMarket && adType1 == 0)
                    bannerType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    bannerType = QQ_ADTYPE;
                else
                    bannerType = adType1;
            }
        }

        // From the second retry on: on an oppoMarket device the second retry gets one more network
        // (QQ, or TT when the primary is QQ with no alternate, or OPPO when an alternate is set),
        // and every other case, including any third retry, returns -1 to end the chain.
        if (redo && bannerRetryCount > 1)
        {
            if (oppoMarket && bannerRetryCount == 2)
            {
                bannerType = QQ_ADTYPE;
                if (adType != 0)
                    if (adType1 == 0) {
                        if (adType == QQ_ADTYPE)
                            bannerType = TT_ADTYPE;
                    }
                    else
                        bannerType = OPPO_ADTYPE;
            }
            else
                bannerType = -1;
        }

        return bannerType;
    }

    /**
     * Records TT_ADTYPE, reads the close re-request delay from config (default 40000 ms), ensures
     * the TT SDK is up and requests one express banner; on success it arms a 5 s render watchdog,
     * renders, and attaches the view with a close button.
     */
    private static void addTTBannerView(final Activity activity, final ViewGroup container) {
        ttBannerShown = false;
        ttBannerReshown = false;
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        sp.edit().putInt("last_banner_type", TT_ADTYPE).commit();

        final int ttCloseDelay = sp.getInt(BANNER_CLOSE_DELAY, BANNER_CLOSE_DELAY_SEC);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTBanner()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(330,0)
                .setImageAcceptedSize(640, 100)
                .build();

        //初始化sdk
        initTTSdk(activity);
        //创建adNative
        TTAdNative pangleAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //调用loadBannerExpressAd获取广告回调接口
        pangleAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(final int code, final String message) {
                Log.d(TAG, "TT Banner load error : " + code + ", " + message);

                int retryType = getBannerAdType(activity, true);

                if (retryType == OPPO_ADTYPE)
                    addOppoBannerView(activity, container);
                else
                if (retryType == QQ_ADTYPE)
                    addQQBannerView(activity, container);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)  {
                // An empty result ends here with no fallback, so the slot stays empty and the
                // retry counter is unchanged.
                if (ads == null || ads.size() == 0){
                    return;
                }
                Log.d(TAG, "TT Bannere loaded");

                View decorView = activity.getWindow().getDecorView();
                // Watchdog: if no onAdShow arrived within 5000 ms while the activity is visible,
                // the banner is reloaded once and, if that also never shows, the chain moves to
                // the fallback network.
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ttBannerShown && activityVisible)
                        {
                            Log.d(TAG, "TT Banner No Render Reshow ");

                            if (!ttBannerReshown) {
                                addTTBannerView(activity, container);
                                // The nested addTTBannerView clears this flag at its start, so
                                // setting it after the call is what makes the second watchdog fall
                                // back instead of reloading again.
                                ttBannerReshown = true;
                            }
                            else
                            {
                                int retryType = getBannerAdType(activity, true);

                                if (retryType == OPPO_ADTYPE)
                                    addOppoBannerView(activity, container);
                                else
                                if (retryType == QQ_ADTYPE)
                                    addQQBannerView(activity, container);
                            }
                        }
                    }
                }, 5000);

                TTNativeExpressAd mTTAd = ads.get(0);
                // Asks the SDK to rotate the express banner every 30 s.
                mTTAd.setSlideIntervalTime(30 * 1000);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "TT Bannere click");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "TT Bannere show");
                        ttBannerShown = true;

                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e(TAG, "TT Bannere render failed" + msg + " code:" + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        //返回view的宽高 单位 dp
                        Log.d(TAG, "TT Bannere onRenderSuccess");
                        // The rendered view replaces the container's contents only if no-ads has
                        // not been bought, yet the close button below is still added.
                        if (!AdInstanceImpl.adsRemoved) {
                            container.removeAllViews();
                            container.addView(view);
                        }

                        ImageView closeBtn = new ImageView(activity);
                        // Looks the drawable up by name; if it does not exist the id is 0 and the
                        // button shows no image.
                        int id = activity.getResources().getIdentifier("tt_titlebar_close_drawable", "drawable", activity.getPackageName());
                        closeBtn.setImageResource(id);

                        float densityScale = activity.getResources().getDisplayMetrics().density;
                        // 20 dp in pixels, for example 60 px at density 3.0.
                        int closeBtnSize = (int) (20 * densityScale);
                        FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(closeBtnSize, closeBtnSize);
                        btnLp.gravity = Gravity.RIGHT | Gravity.TOP;
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Closing empties the slot, asks for a new banner after the
                                // configured delay if the activity is still visible, and may open
                                // the pay screen.
                                container.removeAllViews();
                                View decorView = activity.getWindow().getDecorView();
                                decorView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activityVisible)
                                            addBannerView(activity, container);
                                    }
                                }, ttCloseDelay);

                                showPurchaseDialog(activity, false);
                            }
                        });

                        container.addView(closeBtn, btnLp);
                    }
                });
                // Choosing a dislike reason clears the banner and tries again after a fixed 60000
                // ms, separate from the configured close delay.
                mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        container.removeAllViews();
                        Log.d(TAG, "TT Close");
                        View decorView = activity.getWindow().getDecorView();
                        decorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activityVisible)
                                    addBannerView(activity, container);
                            }
                        }, 60000);
                    }
                    @Override
                    public void onCancel() {

                    }

                });

                // Rendering leads to onRenderSuccess or onRenderFail and, when shown, to onAdShow,
                // which the watchdog waits for.
                mTTAd.render();
            }
        });
    }

    /**
     * One-shot guard for the splash chain: the first retry in getSplashAdType sets it, the next
     * retry returns -1, and a fresh non-retry call clears it.
     */
    static boolean splashRetry = false;

    /**
     * Records TT_ADTYPE, ensures the TT SDK is initialized and requests a splash with a 5000 ms
     * timeout; results and fallbacks go through the caller's callback, and it always returns true.
     */
    private static boolean addTTSplashAd(final Activity activity, final ViewGroup container, final AdCallback callback) {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        Log.d(TAG, "add TT splash");
        sp.edit().putInt("last_splash_type", TT_ADTYPE).commit();
        initTTSdk(activity);

        final AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTSplash())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        TTAdNative pangleAdNatives = TTAdSdk.getAdManager().createAdNative(activity);

        pangleAdNatives.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, final String message) {
                Log.d(TAG, message + code);
                int retryType = getSplashAdType(activity, true);

                if (retryType == -1)
                {
                    callback.onAdFailed();
                }
                else if (retryType == OPPO_ADTYPE) {
                    addOppoSplashAd(activity, container, callback);
                } else {
                    addQQSplashAd(activity, container, callback);
                }
            }

            @Override
            public void onTimeout() {
                // On timeout any value other than -1, even OPPO_ADTYPE, falls back to QQ.
                int retryType = getSplashAdType(activity, true);

                if (retryType == -1)
                {
                    callback.onAdFailed();
                }
                else
                    addQQSplashAd(activity, container, callback);
            }

            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                Log.d(TAG, "TT 开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // With no splash view the caller is told of failure, though the interaction
                // listener below is still set on the ad.
                if (view != null) {
                    container.removeAllViews();
                    container.addView(view);
                }
                else {
                    callback.onAdFailed();
                }

                // 交互类型 4：下载类广告
                final boolean clickAllowed = (ad.getInteractionType() == 4);

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "TT onAdClicked");

                        // Only ads whose interaction type passes the check above have their clicks
                        // forwarded.
                        if (clickAllowed)
                            callback.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "TT onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "TT onAdSkip");
                        // Skipping and running out the countdown both end the splash the same way
                        // for the caller.
                        callback.onAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "TT onAdTimeOver");
                        callback.onAdDismissed();
                    }

                });
            }

        }, 5000);

        return true;
    }

    /**
     * Runs when the delayed handler message fires; it checks the ad gate and visibility again at
     * that moment, then starts a fresh interstitial chain, resetting the interstitial retry
     * counter.
     */
    public static void doShowIntAd(Activity activity) {
        if (okToShowAd(activity) && activityVisible) {
            Log.d(TAG, "Show int ad");

            int intType = getIntAdType(activity, false);

            if (intType == OPPO_ADTYPE)
                showOppoInterstitialAd(activity);
            else if (intType == QQ_ADTYPE) {
                addQQInterstitialAd(activity);
            }
            else if (intType >= 0)
                addTTInterstitialAd(activity);

        }
    }

    /**
     * Runs on DownloadImgTask's background thread: saves one image into a "prompt" folder on
     * external storage unless a file with that name already exists, decoding it and writing it
     * back as PNG; any failure is printed and skipped.
     */
    public static void downloadPromptImg(Activity activity, String url) {
        try {
            File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "prompt");
            if (!destDir.exists())
                destDir.mkdir();

            int pos = url.lastIndexOf("/");
            // The name keeps its leading slash, and File(parent, child) joins it as a child, so
            // the saved file has the same name that processConfig stored for it.
            String fileName = url.substring(pos);

            File imgFile = new File(destDir, fileName);
            if (!imgFile.exists()) {

                URL imgUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // A response that does not decode as an image writes no file, so a later download
                // tries that address again.
                if (bitmap == null)
                    return;

                FileOutputStream fos = new FileOutputStream(imgFile);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                Log.d(TAG, "downloadImg sucess ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same selection rules as getBannerAdType, over the interstitial keys. Example in switch mode
     * with ad_type_int 3, ad_type_int_1 0 and no oppoMarket: last 3 gives 1, then last 1 keeps 3,
     * so loads alternate TT, QQ, TT.
     */
    private static int getIntAdType(Activity activity, boolean redo) {

        if (redo)
            intRetryCount++;
        else
            intRetryCount = 0;

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        int lastIntType = sp.getInt("last_int_type", 0);
        int intMode = sp.getInt(ADMODE_INT, AD_MODE_ONLY);
        int adType = sp.getInt(ADTYPE_INT, 0);
        int adType1 = sp.getInt(ADTYPE_INT_1, 0);

        int intType = adType;
        if (adType == 0)
            intType = TT_ADTYPE;

        if ( intMode == AD_MODE_SWITCH || redo)
        {
            if (intType != lastIntType) {}
            else
            if (lastIntType == QQ_ADTYPE) {
                if (oppoMarket && adType1 == 0)
                    intType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    intType = TT_ADTYPE;
                else
                    intType = adType1;
            }
            else if (lastIntType == OPPO_ADTYPE) {
                if (adType1 == 0)
                    intType = QQ_ADTYPE;
                else
                    intType = adType1;
                }
            else if (lastIntType == TT_ADTYPE) {
                if (oppoMarket && adType1 == 0)
                    intType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    intType = QQ_ADTYPE;
                else
                    intType = adType1;
            }
        }
        Log.d(TAG, "getIntType : " + intType);

        if (redo && intRetryCount > 1)
        {
            if (oppoMarket && intRetryCount == 2)
            {
                intType = QQ_ADTYPE;
                if (adType != 0)
                    if (adType1 == 0) {
                        if (adType == QQ_ADTYPE)
                            intType = TT_ADTYPE;
                    }
                    else
                        intType = OPPO_ADTYPE;
            }
            else
                intType = -1;
        }
        Log.d(TAG, "getIntType FINAL : " + intType);

        return intType;
    }

    /**
     * Checks the ad gate again because fallback paths reach this directly; records QQ_ADTYPE,
     * resolves ids with the same defaults rule as the banner, and the listener shows the popup
     * once loaded.
     */
    private static void addQQInterstitialAd(Activity activity) {
        if (!okToShowAd(activity))
            return;

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        sp.edit().putInt("last_int_type", QQ_ADTYPE).commit();
        String qqkey = sp.getString("qq_app2_key", "");
        String qqint = sp.getString("qq_int2_id", "");
        if (qqint.isEmpty() || qqkey.isEmpty())
        {
            qqkey = AdInstanceID.getQQKey();
            qqint = AdInstanceID.getQQInt();
            Log.d(TAG, "addQQInthAd key not set");
        }
        Log.d(TAG, "do show QQ int key not set");

        QQInterstitialADListener listener = new QQInterstitialADListener();
        listener.setActivity(activity);

        qqInterstitial = new UnifiedInterstitialAD(activity, qqkey, qqint,
                listener);
        qqInterstitial.loadAD();
    }

    /**
     * Remembers the container for removePromtView, picks a promo entry, loads its downloaded image
     * from the external "prompt" folder and adds it with 6 dp left and bottom padding; tapping it
     * opens the store for that entry. It adds nothing if no entry, folder or image is available.
     */
    private static void showPromoteImage(final Activity activity, ViewGroup container) {

        promoteContainer = container;
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        int index = pickPromoteIndex(activity);
        if (index == -1)
            return;

        String imgName = sp.getString("img" + index, "");
        final String url = sp.getString("url" + index, "");
        if (imgName.isEmpty() || url.isEmpty())
            return;

        Bitmap bitmap = null;
        File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "prompt");
        if (!destDir.exists())
        {
            return;
        }
        else
        {
            File imgFile = new File(destDir, imgName);


            try {
                // A missing or unreadable file throws here; bitmap stays null and the method
                // returns below.
                InputStream is = activity.getContentResolver().openInputStream(Uri.fromFile(imgFile));
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (bitmap == null || bitmap.getWidth() <= 0)
            return;
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        container.setPadding((int) (6 * dm.density), 0, 0, (int) (6 * dm.density));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMarketPage(activity, url, false);

            }
        });
    }

    /**
     * Unlike banner and interstitial, splash allows one fallback only. Example with ad_type_splash
     * 0 on an oppoMarket device: first call gives 2; Oppo fails, the retry sees last 2 with no
     * alternate and gives 3; TT fails, the second retry finds splashRetry set and returns -1.
     */
    private static int getSplashAdType(Activity activity, boolean redo)
    {
        if (redo && splashRetry)
            return -1;

        // Storing redo here both arms the guard on a first retry and clears it on a fresh request.
        splashRetry = redo;

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);

        int lastSplashType = sp.getInt("last_splash_type", 0);
        int splashMode = sp.getInt(ADMODE_SPLASH, AD_MODE_ONLY);
        int adType = sp.getInt(ADTYPE_SPLASH, 0);
        int adType1 = sp.getInt(ADTYPE_SPLASH_1, 0);

        if (oppoMarket && adType == 0)
            adType = OPPO_ADTYPE;
        else if (adType == 0)
            adType = TT_ADTYPE;

        int splashType = adType;
        if ( (splashMode == AD_MODE_SWITCH || redo) && splashType == lastSplashType)
        {
            if (lastSplashType == QQ_ADTYPE) {
                if (oppoMarket && adType1 == 0)
                    splashType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    splashType = TT_ADTYPE;
                else
                    splashType = adType1;
            }
            else if (lastSplashType == OPPO_ADTYPE) {
                // After Oppo, splash moves to TT when no alternate is set, while the banner and
                // interstitial selectors move to QQ.
                if (adType1 == 0)
                    splashType = TT_ADTYPE;
                else
                    splashType = adType1;
            }
            else if (lastSplashType == TT_ADTYPE) {
                if (oppoMarket && adType1 == 0)
                    splashType = OPPO_ADTYPE;
                else if (adType1 == 0)
                    splashType = QQ_ADTYPE;
                else
                    splashType = adType1;
            }
        }

        return splashType;
    }

    /**
     * The flag is set before calling the SDK, so a throwing init is not attempted again in this
     * process.
     */
    private static void initOppoSdk(Activity activity) {
        if (oppoInitialized)
            return;

        oppoInitialized = true;
        a_2 initParams = new a_2.a().a(false).a();
        b_2.a().a(activity, AdInstanceID.getOppoKey(), initParams);
    }

    /**
     * Shown when ads are off: a bitmap from the set.png asset that opens SettingsActivity when
     * tapped; nothing is added if the asset cannot be loaded, and launch errors are swallowed.
     */
    private static void showSettingsBanner(final Activity activity, ViewGroup container) {
        Bitmap bitmap = loadAssetBitmap(activity, "set.png");

        if (bitmap != null && bitmap.getWidth() > 0) {

            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(bitmap);

            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            container.setPadding((int) (6 * dm.density), 0, 0, (int) (6 * dm.density));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception e)
                    {}
                }
            });
        }
    }

    /**
     * Removes the second child of the activity's content root, where a splash view is taken to
     * sit; if there is no such child, the exception is ignored.
     */
    private static void removeSplashView(Activity activity) {
        try {
            ViewGroup rootView = activity.findViewById(android.R.id.content);
            rootView.removeViewAt(1);
        } catch (Exception e)
        {}
    }

    // START get ad config from web
    public static void getAdConfig(final Activity activity) {

        // Fetches at most once per local calendar day by comparing yyyy-MM-dd strings: a last
        // check at 23:50 and a call at 00:10 the next day give different strings and fetch. The
        // timestamp and active-day count are saved before the request, so a failed request waits
        // until the next day.
        Log.d(TAG, "getAdConfig ");

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);

        long lastCheck = sp.getLong("LastCheckTimestamp", 0);
        String todayCheck = getDateToString(lastCheck);
        String today = getDateToString(System.currentTimeMillis());
        if (todayCheck.equals(today))
            return;

        int activeDay = sp.getInt("active_day", 0);

        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("LastCheckTimestamp", System.currentTimeMillis()).commit();
        edit.putInt("active_day", activeDay + 1).commit();

        // The active value sent is the count before this increment, so the first fetch ever sends
        // 0; sdk=13 is the same level showUpgradeDialog compares against.
        final String url = String.format("http://product.appvendor.example/download/check.php?pr=%s&mt=%d&sdk=%d&active=%d&sd=%s", getProductName(activity),
                getMarketType(activity), 13, activeDay, getUniqueId(activity));
        UrlTask task = new UrlTask();
        task.mCallback = new Callback() {
            @Override
            public void onResponse(String msg) {
                // Runs on the main thread in onPostExecute; an empty body from a failed request
                // leaves the stored config unchanged.
                processConfig(activity, msg);
            }
        };
        task.execute(url);

    }

    /**
     * Formats in the device's default time zone, so the day boundary for getAdConfig follows local
     * time.
     */
    public static String getDateToString(long milSecond) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    /**
     * Returns the code of the first installed store from a fixed order, with both of the first two
     * packages mapping to 1, or 0 when none is installed; showSplashAd treats 1 as an oppoMarket
     * device.
     */
    public static int getMarketType(Context context) {
        int marketType = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo("com.oppo.market", 0);
            marketType = 1;
        } catch (android.content.pm.PackageManager.NameNotFoundException e2) {
            try {
                packageManager.getApplicationInfo("com.heytap.market", 0);
                marketType = 1;
            } catch (android.content.pm.PackageManager.NameNotFoundException e2x) {

                try {
                    packageManager.getApplicationInfo("com.huawei.appmarket", 0);
                    marketType = 2;
                } catch (android.content.pm.PackageManager.NameNotFoundException e3) {

                    try {
                        packageManager.getApplicationInfo("com.bbk.appstore", 0);
                        marketType = 3;
                    } catch (android.content.pm.PackageManager.NameNotFoundException e4) {

                        try {
                            packageManager.getApplicationInfo("com.xiaomi.market", 0);
                            marketType = 4;
                        } catch (android.content.pm.PackageManager.NameNotFoundException e5) {

                            try {
                                packageManager.getApplicationInfo("com.tencent.android.qqdownloader", 0);
                                marketType = 5;
                            } catch (android.content.pm.PackageManager.NameNotFoundException e6) {
                                // ignore if not installed
                            }
                        }
                    }
                }
            }
        }

        return marketType;
    }
    /**
     * Reads the PRODUCT meta-data string from the app's manifest; any exception, including a
     * missing meta-data bundle, is printed and null is returned, which String.format turns into
     * the text "null".
     */
    public static String getProductName(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("PRODUCT");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the cached id, else the stored "uid" preference, else derives one once and persists
     * it; without MD5 support the raw ANDROID_ID is used instead.
     */
    public static String getUniqueId(Context context) {

        if (uniqueId != null)
            return uniqueId;

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        uniqueId = sp.getString("uid", "");

        if (uniqueId.isEmpty()) {
            // Derive the id from ANDROID_ID plus the device serial.

            String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            // Concatenates ANDROID_ID and Build.SERIAL before hashing; toMD5 keeps 16 hex
            // characters of the result.
            String seed = androidId + Build.SERIAL;
            try {
                uniqueId = toMD5(seed);
            } catch (NoSuchAlgorithmException e) {
                uniqueId = androidId;
            }
            sp.edit().putString("uid", uniqueId).commit();
        }

        return uniqueId;
    }

    /**
     * Initializes the TT SDK once per process with the app id from AdInstanceID and the package
     * name as app name; sTTDebug must be set before the first ad call to have any effect.
     */
    private static void initTTSdk(Activity activity) {

        if (ttInitialized)
            return;

        ttInitialized = true;
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(AdInstanceID.getTTKey(activity))
                .useTextureView(true)
                .appName(activity.getPackageName())
                .titleBarTheme(1)
                .allowShowNotify(false)
                .allowShowPageWhenScreenLock(false)
                .debug(sTTDebug)
                .directDownloadNetworkType(4, 3, 5)
                .supportMultiProcess(false);

        TTAdSdk.init(activity, builder.build());
    }

    /**
     * Records TT_ADTYPE, clears the shown flag and requests one express interstitial; once loaded
     * it arms a 5 s render watchdog and renders, shows the ad on render success, and on dismissal
     * schedules the next one.
     */
    private static void addTTInterstitialAd(final Activity activity) {

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        sp.edit().putInt("last_int_type", TT_ADTYPE).commit();

        ttIntShown = false;

        initTTSdk(activity);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdInstanceID.getTTInt()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(320,0)
                .setImageAcceptedSize(640,320)
                .build();

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "TT Int load error : " + code + ", " + message);

                int retryType = getIntAdType(activity, true);

                if (retryType == OPPO_ADTYPE)
                    showOppoInterstitialAd(activity);
                else if (retryType == QQ_ADTYPE)
                    addQQInterstitialAd(activity);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads)  {
                // An empty result returns with no fallback and leaves the retry counter as it is.
                if (ads == null || ads.size() == 0)
                    return;
                Log.d(TAG, "TT Int loaded");
                final TTNativeExpressAd ad = ads.get(0);
                View decorView = activity.getWindow().getDecorView();
                // If onAdShow never fired within 5000 ms and the activity is visible, the first
                // time reloads TT and later times fall back through getIntAdType.
                decorView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ttIntShown && activityVisible)
                        {
                            Log.d(TAG, "TT Int No Render Reshow ");

                            if (!ttIntReshown) {
                                addTTInterstitialAd(activity);
                                ttIntReshown = true;
                            }
                            else
                            {
                                int retryType = getIntAdType(activity, true);
                                if (retryType == OPPO_ADTYPE)
                                    showOppoInterstitialAd(activity);
                                else if (retryType == QQ_ADTYPE)
                                    addQQInterstitialAd(activity);
                            }

                        }
                    }
                }, 5000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.d(TAG, "TT Int render success ");
                        // The ad is shown only after a successful render; a render failure just
                        // logs and leaves the watchdog to recover.
                        ad.showInteractionExpressAd(activity);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.d(TAG, "TT Int render error : " + code + ", " + msg);
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "TT Int show");
                        if (!ttIntShown)
                            ttIntShown = true;
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        // A click destroys the ad.
                        ad.destroy();
                    }
                    @Override
                    public void onAdDismiss() {
                        Log.d(TAG, "TT Int dismiss");
                        AdInstanceImpl.showIntAd(activity);
                        AdInstanceImpl.hideSystemUi(activity);
                        showPurchaseDialog(activity, false);
                    }
                });
                ad.render();
                Log.d(TAG, "TT Int to render");
            }
        });

    }

    /**
     * Shows a non-cancelable dialog when the config's newsdk_version is above 13, the sdk level
     * this class sends; its button opens this app's store page in update mode, which always goes
     * to the store even though the app is installed.
     */
    private static void showUpgradeDialog(final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        int newVer = sp.getInt("newsdk_version", 0);
        if (newVer <= 13)
            return;

        String msg = "检测到您的版本过低，可以升级体验最新稳定版本";

        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarketPage(activity, activity.getPackageName(), true);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Hands a copy of the pending image addresses to a background task and clears the shared list,
     * so addresses from a later config response collect separately while downloads run.
     */
    private static void downloadPromptImages(final Activity activity) {
        if (promoteImageUrls.isEmpty())
            return;


        ArrayList<String> tmpList = (ArrayList<String>)promoteImageUrls.clone();

        DownloadImgTask task = new DownloadImgTask();
        task.activity = activity;
        task.execute(tmpList);
        promoteImageUrls.clear();

    }
    /**
     * Shuffles indices 0..count-1 and returns the first complete entry whose package is not
     * installed; with count 3 and order 2,0,1, entry 2 wins unless installed. If all are installed
     * or incomplete it returns the first shuffled index anyway, and -1 only when count is 0.
     */
    private static int pickPromoteIndex(Activity activity){
        PackageManager packageManager = activity.getPackageManager();
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        int count = sp.getInt("promote_count", 0);

        if (count == 0)
            return -1;

        Integer [] numArray = new Integer[count];
        for (int i = 0; i < numArray.length; i++)
        {
            numArray[i] = i;
        }
        shuffle(numArray);
        for (int i : numArray)
        {
            String name = sp.getString("img" + i, "");
            String url = sp.getString("url" + i, "");
            if (name.isEmpty() || url.isEmpty())
                continue;

            try {
                packageManager.getApplicationInfo(url, 0);
            } catch (android.content.pm.PackageManager.NameNotFoundException e2) {
                return i;
            }

        }

        return numArray[0];
    }

    /**
     * Sticky immersive flags hide both system bars; ad closes call this again to restore full
     * screen after a popup.
     */
    private static void hideSystemUi(Activity activity){
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    /**
     * A no-ads purchase always wins; otherwise, once the current time passes a fixed expiry
     * timestamp, parsed in the device time zone, an ad_switch of 0 is changed to 1 and saved, and
     * ads are allowed whenever ad_switch is above 0.
     */
    public static boolean okToShowAd(Context context) {

        boolean show = false;
        Date expire = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            expire = formatter.parse("2020-06-25 16:31:11");
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        int adSwitch = sp.getInt("ad_switch", 0);

        boolean noAds = sp.getBoolean("no_ads_purchased", false);
        if (noAds){
            return false;
        }

        Date now = new Date();
        if (expire != null && expire.before(now) && adSwitch == 0) {
            sp.edit().putInt("ad_switch", 1).commit();
            adSwitch = 1;
        }

        if (adSwitch > 0)
            show = true;

        return show;

    }

    /**
     * Sets only the in-memory flag and empties the banner and no-ads containers; the stored
     * purchase flags are not changed here.
     */
    public static void onNoAdsPayd() {
        adsRemoved = true;

        Log.d(TAG, "HH onPurchaseFinished");

        if (bannerContainer != null)
            bannerContainer.removeAllViews();
        if (noAdsContainer != null)
            noAdsContainer.removeAllViews();
    }

    public static void removePromtView() {
        if (promoteContainer != null) {
            promoteContainer.removeAllViews();
            promoteContainer = null;
        }
    }
    /**
     * Replaces any pending message, so only one interstitial is ever queued; the delay comes from
     * config (default 180000 ms), and the message keeps a reference to the activity until it fires
     * or activityPause removes it.
     */
    public static void showIntAd(Activity activity) {
        intAdHandler.removeMessages(0);
        Message msg = intAdHandler.obtainMessage(0, activity);
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        int delayMiniSec = sp.getInt(INT_CLOSE_DELAY, INT_CLOSE_DELAY_SEC);
        intAdHandler.sendMessageDelayed(msg, delayMiniSec);
    }

    /**
     * Remembers the container for onNoAdsPayd and adds the ads.png asset image, which opens the
     * package's WXPayEntryActivity with pay_type "noads" when tapped.
     */
    public static void showNoAds(final Activity activity, ViewGroup container) {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        noAdsContainer = container;

        ImageView imageView = new ImageView(activity);
        Bitmap bitmap = loadAssetBitmap(activity, "ads.png");
        imageView.setImageBitmap(bitmap);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        container.setPadding((int) (6 * dm.density), 0, 0, (int) (6 * dm.density));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXPayEntryActivity"));
                intent.putExtra("pay_type", "noads");
                activity.startActivity(intent);
            }
        });


    }

    /**
     * Records OPPO_ADTYPE and loads an Oppo interstitial without checking okToShowAd itself, so
     * callers are expected to gate; on close it reschedules the next interstitial like the other
     * networks.
     */
    public static void showOppoInterstitialAd(final Activity activity) {
        initOppoSdk(activity);

        //创建及加载一个插屏广告
        Log.d(TAG, "show Oppo int");

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        sp.edit().putInt("last_int_type", OPPO_ADTYPE).commit();

        final b interstitial = new b(activity, AdInstanceID.getOppoInt());
        interstitial.a(new d() {

            @Override
            public void onAdReady() {
                Log.d(TAG, "Oppo onAdReady");
                interstitial.b();
            }

            @Override
            public void onAdFailed(int errorCode, String s) {
                Log.d(TAG, "Oppo int1111 onAdFailed:errMsg=" + (s == null ? "" : s) + "  errorCode:" + errorCode);
                // The same error code clears oppoMarket here as in the banner and splash paths,
                // before the fallback is chosen.
                if (errorCode == 11000)
                    oppoMarket = false;

                int retryType = getIntAdType(activity, true);
                if (retryType == QQ_ADTYPE) {
                    addQQInterstitialAd(activity);
                }
                else if (retryType == TT_ADTYPE)
                {
                    addTTInterstitialAd(activity);
                }
            }

            @Override
            public void onAdFailed(String s) {
                Log.d(TAG, "Oppo int onAdFailed:errMsg=" + (s == null ? "" : s));
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "Oppo onAdShow");
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "Oppo intialad onAdClick");
                interstitial.c();
                interstitial.d();
            }

            @Override
            public void onAdClose() {
                AdInstanceImpl.showIntAd(activity);
                AdInstanceImpl.hideSystemUi(activity);

                showPurchaseDialog(activity, false);
            }
        });
        interstitial.a();
    }

    /**
     * Shown at most once, and only while ads are off and no-ads is not bought; the flag is saved
     * before the dialog appears, so dismissing it never brings it back.
     */
    public static void showPrivacyDialog(final Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        boolean first = sp.getBoolean("first_time_show_privacy", true);
        if ( !first || okToShowAd(activity) || sp.getBoolean(NO_ADS_PURCHASED, false) )
            return;

        sp.edit().putBoolean("first_time_show_privacy", false).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("隐私申明");
        builder.setMessage("我们非常注重用户隐私，遵循隐私政策和用户协议，在使用本软件时，除第三方广告服务，我们不收集任何用户信息");
        builder.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("查看隐私政策", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://product.appvendor.example/privacy.html"));
                activity.startActivity(intent);
            }
        });

        builder.show();
    }

    /**
     * Counts every call in the persisted show_purchase_dialog counter, which starts at 1, and
     * opens the pay screen when the count is a multiple of pur_cl_int (default 3) and pur_swt is
     * above 0. Example with defaults and pur_swt 1: counts 1 and 2 do nothing, and count 3 opens
     * it.
     */
    public static void showPurchaseDialog(final Activity activity, boolean force) {

        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
        int clickCount = sp.getInt("show_purchase_dialog", 1);
        sp.edit().putInt("show_purchase_dialog", clickCount + 1).commit();
        int showTime = sp.getInt("pay_dialog_show_time", 2);

        // Uses the count before this call's launch, so can_show_noads turns on from the call after
        // the second pay screen opened.
        if (purchaseDialogCount > 1)
            sp.edit().putBoolean("can_show_noads", true).commit();

        // Calls are skipped only when the pay screen already opened pay_dialog_show_time times
        // (default 2) while a no-ads container is on screen; force ignores that limit, but not the
        // switch or multiple checks.
        if (!(purchaseDialogCount >= showTime && noAdsContainer != null && !force) ) {
            int swt = sp.getInt(PURCHASE_SWITCH, 0);
            int cl_int = sp.getInt(PURCHASE_DIALOG_INT, 3);
            if (clickCount % cl_int == 0 && swt > 0) {
                purchaseDialogCount++;
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(activity.getPackageName(), activity.getPackageName() + ".wxapi.WXPayEntryActivity"));
                    intent.putExtra("pay_type", "noads");
                    activity.startActivity(intent);

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Requests config, applies the ad gate, initializes TT early, sets oppoMarket from the
     * installed store and starts a fresh splash chain; false means no request started and the
     * callback will not be called, true means results arrive through the callback.
     */
    public static boolean showSplashAd(final Activity activity, ViewGroup container, final AdCallback callback) {

        getAdConfig(activity);

        if (!okToShowAd(activity))
            return false;

        initTTSdk(activity);

        int marketType = getMarketType(activity);
        oppoMarket = (marketType == 1);
        Log.d(TAG, "add Splash");

        int splashType = getSplashAdType(activity, false);

        if (splashType == OPPO_ADTYPE)
            addOppoSplashAd(activity, container, callback);
        else
        if (splashType == QQ_ADTYPE) {
            addQQSplashAd(activity, container, callback);
        }
        else if (splashType >= 0)
            addTTSplashAd(activity, container, callback);
        else
            return false;

        return true;
    }

    /**
     * Splash result callback: dismissal and failure end the splash, and clicks are forwarded when
     * allowed.
     */
    public interface AdCallback
    {
        void onAdShow();
        void onAdDismissed();
        void onAdClicked();
        void onAdFailed();
    }
    /**
     * Set when an Oppo splash hands off to another network so that its own later callbacks are not
     * forwarded; each new Oppo splash request clears it.
     */
    static boolean splashJumped = false;

    /**
     * Downloads each address in the given list one after another on the background thread; the
     * activity field must be set before execute.
     */
    public static class DownloadImgTask extends AsyncTask<ArrayList<String>, Void, String> {
        Activity activity = null;

        @Override
        protected String doInBackground(ArrayList<String>... arrayLists) {
            Log.d(TAG, "DownTask doInbackground");
            for (String url : arrayLists[0])
                AdInstanceImpl.downloadPromptImg(activity, url);
            return "";
        }

        @Override
        protected void onPostExecute(String s)
        {
        }
    }

    /**
     * Runs requestUrl off the main thread and passes the body, or an empty string on failure, to
     * mCallback on the main thread; mCallback may be left null for fire-and-forget reports.
     */
    public static class UrlTask extends AsyncTask<String, Void, String> {
        public Callback mCallback = null;

        @Override
        protected String doInBackground(String... urls) {
            return AdInstanceImpl.requestUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            if (mCallback != null)
                mCallback.onResponse(s);
        }
    }

    /**
     * Fisher-Yates shuffle in place: for an array of 3, it swaps index 2 with a random index in
     * 0..2, then index 1 with one in 0..1, and the last step swaps index 0 with itself.
     */
    public static <T> void shuffle(T[] arr) {
        for (int i = arr.length; i > 0; i--)
        {
            swap(arr, random.nextInt(i), i - 1);
        }
    }

    public static <T> void swap(T[] arr, int i, int j) {
        T temp = arr[i];
        arr[i] = arr[j];
        arr[j] = temp;
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset, giving 32
     * characters, and returns characters 8 through 23.
     */
    public static String toMD5(final String str) throws NoSuchAlgorithmException {
        //生成一个MD5加密计算摘要
        MessageDigest md = MessageDigest.getInstance("MD5");
        //计算md5函数
        md.update(str.getBytes());
        byte[] digest = md.digest();

        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes "ff" rather than "ffffffff",
            // and a value such as 0x0A gives "a", which the next step pads to "0a".
            String hex = Integer.toHexString(0xFF & digest[i]);
            if (hex.length() < 2)
                hexString.append(0);

            hexString.append(hex);
        }

        // 取32位十六进制串的中间16位
        return hexString.toString().substring(8, 16+8);
    }
}
