/*
 * Runs the launch screen that gates UnityPlayerActivity behind runtime permissions and a splash
 * ad. onCreate builds a full-screen ad container. On Android M and later it asks for storage,
 * phone-state and location permissions, showing a privacy consent layout first on the first launch
 * or when AdInstanceImpl.okToShowAd is false. Once every permission is granted, startSplash shows
 * one splash ad, and an ad click, dismissal or failure, or a failed show, triggers a single jump
 * to the Unity activity. Denied permissions open the app's system settings page and close this
 * activity.
 */
package com.pelmedex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class RSPlashActivity extends Activity {
    private String TAG = "RSplashActivity";

    private FrameLayout rootLayout = null;
    private ViewGroup splashView = null;
    private RelativeLayout adContainer = null;
    private TextView countdownView = null;

    private boolean splashShown=false;
    private boolean jumped=false;

    /**
     * Set only by allowJump, right before jumpToUnity checks it.
     */
    public boolean canJumpImmediately = false;
    /** 广告加载监听器 */
    AdInstanceImpl.AdCallback adCallback=new AdInstanceImpl.AdCallback(){
        // onAdShow does nothing, so leaving the splash waits for a click, dismissal or failure.
        public void onAdClicked(){
            allowJump();
        }
        
        public void onAdDismissed(){
            allowJump();
        }
        
        public void onAdFailed(){
            allowJump();
        }
        
        public void onAdShow()
        {
            
        }
    };
    
    private int getResourceId(String name){
        return getResources().getIdentifier(name, "id", getPackageName());
    }
    
    private void startSplash(){
        // Removes the privacy layout, if one was added, so it no longer sits over the ad
        // container.
        if(splashView!=null){
            splashView.setVisibility(View.INVISIBLE);
            rootLayout.removeView(splashView);            
            splashView=null;
        }
        // splashShown keeps the ad to one request even if startSplash runs again, for example
        // after a second permission result.
        if(!splashShown){
            // When showSplashAd reports false, no callback will come, so the jump happens at once.
            if(!AdInstanceImpl.showSplashAd(this,adContainer,adCallback))
                allowJump();
            
            splashShown=true;
        }
        
    }
    
    /**
     * An empty result array counts as all granted, because the loop finds no denial.
     */
    private boolean allGranted(int[] grantResults)
    {
        for (int grantResult : grantResults)
            if (grantResult == PackageManager.PERMISSION_DENIED)
                return false;

        return true;
    }
    
    List<String> permissionsToRequest;
    
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsIfNeeded()
    {
        permissionsToRequest = new ArrayList<String>();
        if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
            permissionsToRequest.add("android.permission.WRITE_EXTERNAL_STORAGE");
        if (checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
            permissionsToRequest.add("android.permission.READ_PHONE_STATE");
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
            permissionsToRequest.add("android.permission.ACCESS_FINE_LOCATION");
                
		// Below M this method is never reached; with nothing missing the privacy layout is skipped
		// entirely.
		if (permissionsToRequest.size() == 0) {
			startSplash();
        }
        else{
            // Only this branch calls getAdConfig; when every permission is already held,
            // startSplash runs without it.
            AdInstanceImpl.getAdConfig(this);
            SharedPreferences prefs = getSharedPreferences(getPackageName(),Activity.MODE_PRIVATE);
            boolean needPrivacy = prefs.getBoolean("rs_first", true);
            // The flag is written as false before the decision, so only the first launch with
            // missing permissions forces the privacy layout. Later launches show it only while
            // okToShowAd is false.
            prefs.edit().putBoolean("rs_first", false).commit();
            if (!needPrivacy && AdInstanceImpl.okToShowAd(this))
            {
		        String[] permissionsArray = new String[permissionsToRequest.size()];
		        permissionsToRequest.toArray(permissionsArray);
        		// Request code 1024 must match the check in onRequestPermissionsResult.
        		requestPermissions(permissionsArray, 1024);
            }
            else
            {
                showPrivacyView();
            }
            
        }
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    private void showPrivacyView()
    {
        LayoutInflater inflater = getLayoutInflater();
        int resId = getResources().getIdentifier("ta_splash", "layout", getPackageName());
        splashView = (ViewGroup)inflater.inflate(resId, null);
        // The layout must be attached before the findViewById calls below, which search the
        // activity's own view tree.
        rootLayout.addView(splashView);
        
        TextView splashTitle = findViewById(getResourceId("ta_splashtitle"));
        splashTitle.setText("感谢您使用"+getTitle()+"APP");
                
        final TextView contentOne = findViewById(getResourceId("ta_splashcontent1"));
        SpannableString str = new SpannableString("我们依据最新的监管要求更新了本应用的《隐私政策》和《用户协议》，请确认您进入应用前已阅读并同意其中的内容。");
        String link1 = "http://product.example/privacy/"+getProductName(this)+".html";
        String link2 = "http://product.example/user/"+getProductName(this)+".html";
                
        // Offsets 18 to 24 cover the first bracketed title, brackets included, and 25 to 31 the
        // second; any edit to the sentence text shifts them.
        str.setSpan(new URLSpan(link1), 18, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new URLSpan(link2), 25, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentOne.setText(str);
        contentOne.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView contentTwo = findViewById(getResourceId("ta_splashcontent2"));
        
        String text = getTitle().toString();
        text += "需要您授权一下权限来保证正常使用：";
        text += "<strong><b>存储空间</b></strong>";
        text += "权限，方便保存游戏的资源配置；部分手机会需要获取";
        text += "<strong><b>设备信息</b></strong>";
        text += "权限以及";
        text += "<strong><b>位置信息</b></strong>";
        text += "权限，用于为您推荐合适的内容";
        
        contentTwo.setText(Html.fromHtml(text));
        
        Button okBtn = findViewById(getResourceId("ta_splashok"));
        okBtn.setOnClickListener(new android.view.View.OnClickListener(){
           @Override
           public void onClick(View view)
           {
        		// permissionsToRequest was filled by requestPermissionsIfNeeded, the only caller
        		// of this method, before the layout was shown.
        		String[] permissionsArray = new String[permissionsToRequest.size()];
		        permissionsToRequest.toArray(permissionsArray);
        		requestPermissions(permissionsArray, 1024);
           }
        });
        
        TextView exitBtn = findViewById(getResourceId("ta_splashexit"));
        exitBtn.setOnClickListener(new android.view.View.OnClickListener(){
           @Override
           public void onClick(View view)
           {
                // Exiting closes the activity without a jump, so the Unity activity never starts.
                finish();
           }
        });        
    }
    
    private void allowJump()
    {
        canJumpImmediately = true;
        jumpToUnity();
    }
    
    private void jumpToUnity() {
        // Prints the current call stack to log which path reached the jump; nothing is thrown.
        Exception e = new Exception();
        e.printStackTrace();
        Log.e("SplashLog", "   canJump:" + canJumpImmediately);
        // jumped keeps the launch to once, since a click and a later dismissal can both call
        // allowJump.
        if (!jumped && canJumpImmediately) {
            Intent intent = new Intent(this,UnityPlayerActivity.class);
            // FLAG_ACTIVITY_NEW_TASK starts the Unity activity in a new task, and finish then
            // removes this splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            Log.e("SplashLog", "final jump:");
            jumped = true;
        }
    }

    public static String getProductName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing metadata bundle throws inside the try and ends in the null return below.
            return applicationInfo.metaData.getString("PRODUCT");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        splashShown=false;
        Log.d("SplashLog","RsPlashActivity onCreate");
        rootLayout=new FrameLayout(this);
        rootLayout.setBackgroundColor(0xFF000102);
        adContainer=new RelativeLayout(this);
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(adContainer,lp);
        
        setContentView(rootLayout);

        // Before M, permissions are granted at install, so the privacy and permission steps are
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             requestPermissionsIfNeeded();
        }
        else{
            startSplash();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any single denial, takes the settings branch.
        if (requestCode == 1024 && allGranted(grantResults))
            startSplash();
        else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            // The user is sent to this app's system settings page and this activity finishes, so
            // after granting the permissions the app has to be started again.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }    
}
