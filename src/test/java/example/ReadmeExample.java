/*
 * Runs each library piece once and prints what it reports, so the console output can be checked
 * against the trailing comments. The pieces are a client id, an ad taken through show-before-load,
 * load, show, close, destroy and load-after-destroy, a splash params builder, a skip count-down
 * callback and an init-failure log.
 */
package example;

import android.content.Context;

import com.heytap.clientid.ClientIdUtils;
import com.heytap.msp.mobad.api.g.a;
import com.heytap.msp.mobad.api.g.b;
import com.ixtavio.mobad.ad.BaseAd;
import com.ixtavio.mobad.ad.IAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README's example: the library pieces, each called once. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    /**
     * Subclass that turns BaseAd's start and notify steps into plain calls, passing each a lambda
     * that always returns true.
     */
    static class DemoAd extends BaseAd {
        DemoAd(IAd.Listener listener) {
            super(30000, listener);
        }

        void load() {
            startLoad(() -> true);
            notifyLoaded(() -> true);
        }

        void show() {
            startShow(() -> true);
        }
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("client id: " + ClientIdUtils.INSTANCE.getClientId(context));

        DemoAd ad = new DemoAd(new IAd.Listener() {
            public void onError(int code, String msg) { System.out.println("ad error " + code + ": " + msg); }
            public void onLoaded() { System.out.println("ad loaded"); }
            public void onClosed() { System.out.println("ad closed"); }
        });
        ad.show();                       // ad error 10006: ad data is null
        ad.load();                       // ad loaded
        ad.show();
        System.out.println("state " + ad.getState() + ", valid " + ad.isValid());
        ad.notifyClosed();               // ad closed
        ad.destroy();
        ad.load();                       // ad error 11001: ad has destroyed.

        // a(3500L) sets the fetch timeout and a("Hens") the title, as the printed params show.
        a params = new a.a_2().a(3500L).a("Hens").b("").a();
        System.out.println(params);      // SplashAdParams{fetchTimeout=3500, title='Hens', desc='null', ...}

        // An empty anonymous subclass compiles only because b leaves nothing abstract to
        // implement.
        b skipView = new b() { };
        skipView.setSkipCountDownCallBack(seconds -> System.out.println("skip in " + seconds));
        skipView.onSkipCountDown(3);     // skip in 3

        com.heytap.msp.mobad.api.f.c.a.a("no network");  // logs IInitListener: init failed.reason=no network
    }
}
