/*
 * Supplies ad app and slot IDs for three groups of ad placements through static getters. Only the
 * TT getters vary: getTTKey reads four IDs from the app's private preferences and, when all four
 * are non-empty, switches every TT getter to those stored values. Otherwise each getter returns a
 * fixed placeholder string.
 */
package com.pelmedex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

public class AdInstanceID {

	
	/**
	 * Once set to true this flag stays true for the process, even if a later getTTKey call reads
	 * empty preferences. The TT slot getters return stored values only after getTTKey has run.
	 */
	private static boolean useTtConfig=false;
	
	private static String ttKey="";
	private static String ttBannerId="";
	private static String ttIntId="";
	private static String ttSplashId="";
	
	//tt认证广告
	public static String getTTKey(Activity activity) {
		// The preferences file is named after the package, the same file RSPlashActivity uses for
		// its first-run flag.
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(),Activity.MODE_PRIVATE);
		ttKey=prefs.getString("tt_key", "");
		ttBannerId=prefs.getString("tt_banner_id", "");
		ttIntId=prefs.getString("tt_int_id", "");
		ttSplashId=prefs.getString("tt_splash_id", "");
		
		if (!ttKey.isEmpty()&&!ttBannerId.isEmpty()&&!ttIntId.isEmpty()&&!ttSplashId.isEmpty())
		{
			useTtConfig=true;
			Log.d("AdInstanceImpl","TT use config");
		}
		
		if (useTtConfig) {
			return ttKey;
		}
		// A single missing or empty ID leaves the flag false, so all four TT getters fall back to
		// placeholders together.
		return "YOUR_TT_APP_ID";
	}

	public static String getTTBanner() {
		if (useTtConfig) {
			return ttBannerId;
		}
		return "YOUR_TT_BANNER_ID";
	}

	public static String getTTInt() {
		if (useTtConfig) {
			return ttIntId;
		}
		return "YOUR_TT_INTERSTITIAL_ID";
	}

	public static String getTTSplash() {
		if (useTtConfig) {
			return ttSplashId;
		}
		return "YOUR_TT_SPLASH_ID";
	}

	//qq广告
	public static String getQQKey() {
		return "YOUR_QQ_APP_ID";
	}

	public static String getQQBanner() {
		return "YOUR_QQ_BANNER_ID";
	}

	public static String getQQInt() {
		return "YOUR_QQ_INTERSTITIAL_ID";
	}

	public static String getQQSplash() {
		return "YOUR_QQ_SPLASH_ID";
	}

	//oppo广告
	public static String getOppoKey() {
		return "YOUR_OPPO_APP_ID";
	}

	public static String getOppoSplash() {
		return "YOUR_OPPO_SPLASH_ID";
	}

	public static String getOppoBanner() {
		return "YOUR_OPPO_BANNER_ID";
	}

	public static String getOppoInt() {
		return "YOUR_OPPO_INTERSTITIAL_ID";
	}
}
