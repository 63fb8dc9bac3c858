package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmedex.AdInstanceImpl;

/**
 * Stand-in for the game engine's activity: a plain game view with a banner container and a
 * promote container, calling the plug-in as the game's scripts do.
 */
public class UnityPlayerActivity extends Activity {
    public FrameLayout bannerContainer;
    public FrameLayout promoteContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's own activity, which makes a UnityPlayer view its content, this stub shows
        // a plain text view with two containers and calls the plug-in's hooks itself.
        FrameLayout rootLayout = new FrameLayout(this);
        TextView gameView = new TextView(this);
        gameView.setText("Game");
        gameView.setTextColor(0xFFFFFFFF);
        gameView.setBackgroundColor(0xFF2E7D32);
        gameView.setGravity(Gravity.CENTER);
        rootLayout.addView(gameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bannerContainer = new FrameLayout(this);
        rootLayout.addView(bannerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        promoteContainer = new FrameLayout(this);
        rootLayout.addView(promoteContainer, new FrameLayout.LayoutParams(240, 120, Gravity.TOP | Gravity.LEFT));
        setContentView(rootLayout);

        AdInstanceImpl.addPromoteView(this, promoteContainer);
        AdInstanceImpl.showPrivacyDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdInstanceImpl.activityResume(this, bannerContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdInstanceImpl.activityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdInstanceImpl.activityDestroy(this);
    }
}
