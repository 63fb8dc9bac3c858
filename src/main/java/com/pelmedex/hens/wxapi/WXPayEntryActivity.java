/*
 * Shows a purchase screen for removing ads ("noads") or unlocking everything ("unlock"), paid with
 * either Alipay or WeChat Pay. A pay click asks the store server for an order and hands the reply
 * to the chosen payment SDK. Success arrives through the Alipay handler or WeChat's onResp, and
 * onPurchaseFinished then reports it, stores the purchase flags and closes the screen. The "onpay"
 * preference holds the pay type while a payment is pending, so checkPendingPayment can ask the
 * server about it on the next onResume.
 */
package com.pelmedex.hens.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pelmedex.AdInstanceImpl;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {

	/**
	 * Created in onCreate only when a WeChat id was found, so it is null when loadWxConfig finds
	 * none.
	 */
	private IWXAPI wxApi;

	/**
	 * Intent extra key read in onCreate; a missing or empty value falls back to PAY_TYPE_NOADS.
	 */
	public static String PAY_TYPE = "pay_type";
	public static String PAY_TYPE_NOADS = "noads";
	public static String PAY_TYPE_UNLOCK = "unlock";
	
	private View closeView;
	private View payButton;
	
	private View alipayOption;
	private View wxPayOption;
	private ImageView wxSelectIcon;
	private ImageView aliSelectIcon;
	private TextView titleView;

	/**
	 * Starts as true; onCreate switches it to false when WeChat is usable but no Alipay app is
	 * installed, and onClick changes it when an option is tapped.
	 */
	private boolean useAlipay = true;
	private AlipayResultHandler handler;
	/**
	 * While true, close and pay clicks are ignored; onResume, onResp and every failure path clear
	 * it.
	 */
	private boolean payInProgress = false;
	private String payType = "noads";
	/**
	 * Overwritten in onCreate from preferences. Alipay orders send it as a double (5 gives "5.0");
	 * WeChat orders send it times 100, truncated to int.
	 */
	private double price = 5;
	private String wxId = "";
	private boolean wxAvailable = false;
	/**
	 * Capped at 99 in onCreate before being sent as the day parameter of order URLs.
	 */
	private int activeDay = 0;
	SharedPreferences prefs;

	private static String logTag = "AdInstanceImpl";

	/**
	 * Views are found by resource name at runtime rather than through generated ids; an unknown
	 * name gives 0.
	 */
	private int getResourceId(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	/**
	 * Built in onCreate, so it posts to the main thread; any message counts as a finished Alipay
	 * purchase, whatever its content.
	 */
	private class AlipayResultHandler extends Handler {
		private final WeakReference<WXPayEntryActivity> activityRef;

		public AlipayResultHandler(WXPayEntryActivity act) {
			activityRef = new WeakReference<WXPayEntryActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			onPurchaseFinished(true); // ali
		}
	}

	/**
	 * The whole response body is passed to payWithAlipay as the order string; the description is
	 * the app name plus a label chosen by payType.
	 */
	private void requestAlipayOrder() {
		String url = String
				.format("http://api.store.example/pay/alipay.php?uid=%s&type=%s&pr=%s&fee=%s&des=%s&day=%d",
						AdInstanceImpl.getUniqueId(this), payType,
						AdInstanceImpl.getProductName(this), price, getAppName()
								+ "-"
								+ (payType.equals("noads") ? "付费去广告"
										: "解锁所有区域"), activeDay);
		AdInstanceImpl.UrlTask orderTask = new AdInstanceImpl.UrlTask();
		orderTask.mCallback = new AdInstanceImpl.Callback() {
			@Override
			public void onResponse(String responseString) {
				payWithAlipay(responseString);
			}
		};
		orderTask.execute(url);
	}

	/**
	 * The report request has no callback, so its result is not awaited. The ali flag only picks
	 * method=ali or wx, and cc is read from preferences without the 99 cap.
	 */
	private void onPurchaseFinished(boolean ali) {
		SharedPreferences prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		int cc = prefs.getInt("active_day", 0);
		Log.d("AdInstanceImpl", "onPurchaseFinished");
		String url = String
				.format("http://api.store.example/download/purchase.php?pr=%s&mt=%d&type=%s&cc=%d&sd=%s&method=%s",
						AdInstanceImpl.getProductName(this),
						AdInstanceImpl.getMarketType(this), payType, cc,
						AdInstanceImpl.getUniqueId(this), ali ? "ali" : "wx");
		AdInstanceImpl.UrlTask reportTask = new AdInstanceImpl.UrlTask();
		reportTask.execute(url);

		// Both types grant no_ads_purchased; unlock additionally stores unlock_all_purchased as 1.
		if ("noads".equals(payType)) {
			prefs.edit().putBoolean("no_ads_purchased", true).commit();
		} else {
			prefs.edit().putBoolean("no_ads_purchased", true)
					.commit();
			prefs.edit().putInt("unlock_all_purchased", 1).commit();
		}
		AdInstanceImpl.onNoAdsPayd();
		
		setResult(RESULT_OK);
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Runs on every resume; returns at once unless a pay type was left in "onpay" by
	 * setPayPending.
	 */
	private void checkPendingPayment() {
		final SharedPreferences prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		String type = prefs.getString("onpay", "");
		if (type.isEmpty()) {
			return; // no more pay info
		}

		Log.d("AdInstanceImpl", "do check");
		// Cleared before the request, so each pending payment is checked once even if the activity
		// resumes again; a "not paid" answer leaves no marker behind.
		prefs.edit().putString("onpay", "").commit();

		String url = String
				.format("http://api.store.example/pay/paycheck.php?uid=%s&pr=%s&type=%s",
						AdInstanceImpl.getUniqueId(this),
						AdInstanceImpl.getProductName(this), type);
		AdInstanceImpl.UrlTask checkPageTask = new AdInstanceImpl.UrlTask();
		checkPageTask.mCallback = new AdInstanceImpl.Callback() {
			@Override
			public void onResponse(String responseString) {
				// Only the exact body "1" grants the purchase. The unlock flag follows the current
				// payType field, not the stored type.
				if (responseString.equals("1")) {
					Log.d("AdInstanceImpl", "do check 1");
					// paid
					prefs.edit().putBoolean("no_ads_purchased", true)
							.commit();
					AdInstanceImpl.onNoAdsPayd();
					if (PAY_TYPE_UNLOCK.equals(payType)) {
						prefs.edit().putInt("unlock_all_purchased", 1).commit();
					}
					
					setResult(RESULT_OK);
					Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		};
		checkPageTask.execute(url);
	}

	/**
	 * An empty order ends the pending state at once. payV2 blocks, so it runs on a new thread, and
	 * success is handed to the handler to reach the main thread.
	 */
	private void payWithAlipay(final String orderInfo) {
		if (orderInfo.isEmpty()) {
			setPayPending(false);
			return;
		}
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(WXPayEntryActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				String resultStatus = result.get("resultStatus");
				// The pending marker is cleared for every result status; only "9000" sends the
				// message that finishes the purchase.
				setPayPending(false);
				if (resultStatus != null && resultStatus.equals("9000")) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * A reply without "retcode" is treated as a prepay order and sent to WeChat, whose answer
	 * comes later through onResp. A parse error or missing field throws and only clears the
	 * pending state.
	 */
	private void handleWxPayResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (!json.has("retcode")) {
				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				req.extData = "app data";
				wxApi.sendReq(req);
			} else {
				Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
				Toast.makeText(WXPayEntryActivity.this, "订单返回错误，请重新再试", Toast.LENGTH_SHORT).show();
				setPayPending(false);
			}
		} catch (Exception e) {
			setPayPending(false);
		}
	}
	
	/**
	 * Mirrors the flag into "onpay" so an interrupted payment can be checked later; needs prefs,
	 * which onCreate assigns.
	 */
	private void setPayPending(boolean pending) {
		payInProgress = pending;
		// 进入支付流程
		if (payInProgress) {
			prefs.edit().putString("onpay", payType).commit();
		} else {// 退出支付流程
			prefs.edit().putString("onpay", "").commit();
		}
	}

	/**
	 * A "wxid" stored in preferences wins. Otherwise the "cf" asset is read in one read call and
	 * parsed as JSON, and any failure leaves wxAvailable false.
	 */
	private void loadWxConfig() {
		SharedPreferences prefs = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		wxId = prefs.getString("wxid", "");
		if (!wxId.isEmpty()) {
			wxAvailable = true;
			return;
		}

		try {
			InputStream is = getAssets().open("cf");
			int length = is.available() + 1;
			byte[] buffer = new byte[length];
			is.read(buffer);

			String json = new String(buffer, "utf8");
			JSONObject obj = new JSONObject(json);
			if (obj.has("wxid")) {
				wxId = obj.getString("wxid");
				if (!wxId.isEmpty()) {
					wxAvailable = true;
				}
			}
		} catch (Exception e) {
			// IGNORE
		}
	}

	/**
	 * The fee goes in integer hundredths: price 15.0 becomes 1500. The server reply goes to
	 * handleWxPayResponse.
	 */
	public void doWxPay() {
		String getOrderURL = String
				.format("http://api.store.example/pay/wxpay.php?wid=%s&uid=%s&type=%s&pr=%s&fee=%s&des=%s&day=%d",
						wxId, AdInstanceImpl.getUniqueId(this), payType,
						AdInstanceImpl.getProductName(this), (int) (price*100), getAppName()
								+ "-"
								+ (payType.equals("noads") ? "付费去广告"
										: "解锁所有区域"), activeDay);
		AdInstanceImpl.UrlTask orderTask = new AdInstanceImpl.UrlTask();
		orderTask.mCallback = new AdInstanceImpl.Callback() {
			@Override
			public void onResponse(String responseString) {
				handleWxPayResponse(responseString);
			}
		};
		orderTask.execute(getOrderURL);
	}

	/**
	 * Returns null on failure; the order description then contains "null" through string
	 * concatenation.
	 */
	public String getAppName() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			return getResources().getString(pi.applicationInfo.labelRes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True when some installed activity can open the alipays scheme.
	 */
	public boolean isAliPayInstalled() {
		Uri uri = Uri.parse("alipays://platformapi/startApp");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		ComponentName componentName = intent.resolveActivity(getPackageManager());
		return componentName != null;
	}
	
	/**
	 * The pay button starts the order request for the selected method and then marks the payment
	 * pending; the close button only works when nothing is pending.
	 */
	@Override
	public void onClick(View v) {
		if (v == alipayOption) {
			useAlipay = true;
			aliSelectIcon.setImageResource(getResources().getIdentifier("ta_select", "drawable", getPackageName()));
			wxSelectIcon.setImageResource(getResources().getIdentifier("ta_un", "drawable", getPackageName()));
		} else if (v == wxPayOption) {
			useAlipay = false;
			wxSelectIcon.setImageResource(getResources().getIdentifier("ta_select", "drawable", getPackageName()));
			aliSelectIcon.setImageResource(getResources().getIdentifier("ta_un", "drawable", getPackageName()));
		} else if (v == closeView) {
			if (!payInProgress) {
				finish();
			}
		} else if (v == payButton) {
			
			if (!payInProgress) {
				if (useAlipay) {
					requestAlipayOrder();
				} else {
					doWxPay();
				}
				setPayPending(true);
			}
		}
	}
	
	/**
	 * The handler and WeChat config come first. prefs must be set before any click, because
	 * setPayPending writes through it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("ta_layout", "layout", getPackageName()));
		handler = new AlipayResultHandler(this);
		
		loadWxConfig();
		
		// If WeChat is not installed, the option is hidden but wxApi still exists. The launch
		// intent is passed on so a WeChat result that starts this activity reaches onResp.
		if (wxAvailable) {// regToWx
			// IWXAPI 是第三方app和微信通信的openapi接口
			wxApi = WXAPIFactory.createWXAPI(this, wxId, false);
		
			// 将该app注册到微信
			wxApi.registerApp(wxId);
			if (!wxApi.isWXAppInstalled()) {
				wxAvailable = false;
			}
		
			try {
				Intent intent = getIntent();
				wxApi.handleIntent(intent, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		closeView = findViewById(getResourceId("ta_close"));
		closeView.setOnClickListener(this);
		
		payButton = findViewById(getResourceId("ta_okpay"));
		payButton.setOnClickListener(this);
		
		
		alipayOption = findViewById(getResourceId("ta_alipay"));
		alipayOption.setOnClickListener(this);
		wxPayOption = findViewById(getResourceId("ta_wxpay"));
		wxPayOption.setOnClickListener(this);
		
		wxSelectIcon = findViewById(getResourceId("ta_wx_select"));
		aliSelectIcon = findViewById(getResourceId("ta_ali_select"));
		
		titleView = findViewById(getResourceId("ta_title"));
		
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		payType = getIntent().getStringExtra(PAY_TYPE);
		if (payType == null || payType.isEmpty()) {
			payType = PAY_TYPE_NOADS;
		}
		
		// The price comes from stored strings with defaults "5" and "15"; Double.valueOf throws if
		// a stored value is not numeric.
		if (PAY_TYPE_NOADS.equals(payType)) {
			price = Double.valueOf(prefs.getString("pur_mny1", "5"));
			titleView.setText("支付" + price + "元永久去除广告");
		} else {
			price = Double.valueOf(prefs.getString("pur_mny2", "15"));
			titleView.setText("支付" + price + "元解锁宠物区文教度假区等所有区域并去广告");
		}
		
		
		activeDay = prefs.getInt("active_day", 0);
		if (activeDay > 99) {
			activeDay = 99;
		}
		
		// Without WeChat its option is hidden and Alipay stays selected; with WeChat but no Alipay
		// app, WeChat is preselected.
		if (!wxAvailable) {
			wxPayOption.setVisibility(View.GONE);
		} else if (!isAliPayInstalled()) {
			useAlipay = false;
			wxSelectIcon.setImageResource(getResources().getIdentifier("ta_select", "drawable", getPackageName()));
			aliSelectIcon.setImageResource(getResources().getIdentifier("ta_un", "drawable", getPackageName()));
		}
	}

	/**
	 * WeChat returns a pay result as a new intent to this activity; handleIntent routes it to
	 * onResp.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * errCode 0 finishes the purchase as WeChat. On any other code only the in-memory flag is
	 * cleared, so "onpay" stays set and the next resume still asks the server.
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.d(logTag, "onPayFinish, errCode = " + resp.errCode);
		payInProgress = false;
		if (resp.errCode == 0) {
			// success
			onPurchaseFinished(false);// wx

		} else {
			Toast.makeText(WXPayEntryActivity.this,
					"微信支付发生错误，请重新再试或者使用支付宝", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * The in-memory flag is cleared on every resume, including the first; the stored "onpay"
	 * marker decides whether a server check runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		payInProgress = false;
		checkPendingPayment();
	}
	
	
}
