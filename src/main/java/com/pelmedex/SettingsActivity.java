/*
 * Builds the screen in code, with no layout file: a white vertical LinearLayout holding one
 * tappable TextView per link, where each page is named after the product name that
 * RSPlashActivity.getProductName returns for this context.
 */
package com.pelmedex;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The settings screen opened from the settings banner: the privacy policy and user agreement links.
 */
public class SettingsActivity extends Activity {

    /**
     * Wraps the whole text in one URLSpan so that a tap anywhere on the label follows the link,
     * then sets 18sp text and 32px padding on each side and appends the view below the ones added
     * before it.
     */
    private void addLink(LinearLayout rootLayout, String text, String link) {
        SpannableString str = new SpannableString(text);
        str.setSpan(new URLSpan(link), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView linkView = new TextView(this);
        linkView.setText(str);
        linkView.setTextSize(18);
        linkView.setPadding(32, 32, 32, 32);
        // Without LinkMovementMethod the span would only be drawn, and taps would not open the
        // link.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        rootLayout.addView(linkView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xFFFFFFFF);
        // LaunchTest expects hens here, so both pages end in hens.html.
        String productName = RSPlashActivity.getProductName(this);
        addLink(rootLayout, "《隐私政策》", "http://product.example/privacy/" + productName + ".html");
        addLink(rootLayout, "《用户协议》", "http://product.example/user/" + productName + ".html");
        setContentView(rootLayout);
    }
}
