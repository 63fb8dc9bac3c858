package adstub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in helper shared by the ad SDK stand-ins (TT, QQ, OPPO): no real ad service is reached.
 * An ad loads when the device has an active network connection; its view is a plain placeholder.
 */
public final class AdStandIn {
    /** How long a splash ad shows before it reports its end. */
    public static final long SPLASH_MILLIS = 5000;
    public static final int NO_AD_CODE = 40001;
    public static final String NO_AD_MSG = "no ad: network unavailable";

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean online(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Answers on the main thread, as a real SDK does. */
    public static void post(Runnable answer, long delayMillis) {
        handler.postDelayed(answer, delayMillis);
    }

    /**
     * A placeholder ad view: a click reports onClick, attaching to a window reports onShow, and a
     * close word reports onClose where it is given.
     */
    public static View placeholder(Context context, String label, final Runnable onClick, final Runnable onShow, final Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText(label);
        ad.setTextColor(0xFF000000);
        ad.setBackgroundColor(0xFFFFE082);
        ad.setGravity(Gravity.CENTER);
        ad.setMinHeight(120);
        ad.setOnClickListener(view -> onClick.run());
        frame.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText("关闭");
            close.setTextColor(0xFFFFFFFF);
            close.setBackgroundColor(0xFF424242);
            close.setOnClickListener(view -> onClose.run());
            frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        }
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                handler.post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        return frame;
    }

    /** Shows the view in a dialog; its dismissal reports onDismiss. */
    public static Dialog showDialog(Activity activity, View view, final Runnable onDismiss) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onDismiss.run());
        dialog.show();
        return dialog;
    }
}
