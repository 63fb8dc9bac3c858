/*
 * Tracks an ad's lifecycle through a table of numeric states and turns each attempted transition
 * into listener callbacks. Subclasses call startLoad, notifyLoaded, startShow and notifyClosed in
 * that order. Each asks the state machine to move, then reads the resulting state to choose
 * between success and a coded onError. The load time recorded on success drives the expiry check
 * in isValid, and after destroy moves to state 5, notifyError stays silent.
 */
package com.ixtavio.mobad.ad;

import android.os.SystemClock;

import java.util.concurrent.Callable;

public abstract class BaseAd implements IAd {
    /**
     * Expiry window in milliseconds, compared against elapsedRealtime; zero or negative means the
     * ad never expires.
     */
    private int validDuration;
    private long loadTime;
    private IAd.Listener listener;

    private StateMachine stateMachine;

    public BaseAd(int validDuration, IAd.Listener adListener) {
        this.validDuration = validDuration;
        // states: 0 init, 1 loading, 2 loaded, 3 showd, 4 closed, 5 destroy
        this.stateMachine = new StateMachine.Builder()
            // init -> loading、destroy
            .addTransition(0, 1, 5)
            // loading -> loaded、destroy、init
            .addTransition(1, 2, 5, 0)
            // loaded -> loading、showd、destroy
            .addTransition(2, 1, 3, 5)
            // showd -> closed、destroy
            .addTransition(3, 4, 5)
            // closed -> init、loading、destroy
            .addTransition(4, 0, 1, 5)
            .build();
        this.listener = adListener;
    }

    public BaseAd(IAd.Listener adListener) {
        // -1 disables expiry, so isValid returns true whatever the state.
        this(-1, adListener);
    }

    @Override
    public void destroy() {
        stateMachine.transitTo(5);
    }

    @Override
    public boolean isValid() {
        // With a positive duration the ad must be loaded and unexpired: loaded at 1000 with
        // duration 30000, it stays valid through 31000.
        return this.validDuration <= 0 || (2 == stateMachine.getState() && (loadTime + this.validDuration >= SystemClock.elapsedRealtime()));
    }

    @Override
    public final int getState() {
        return stateMachine.getState();
    }

    protected final void notifyError(int errorCode, String errorMsg) {
        if (5 == stateMachine.getCurrentState()) {
            return;
        }
        if (null != listener) {
            listener.onError(errorCode, errorMsg);
        }
    }

    protected final void startLoad(Callable<Boolean> callable) {
        // The move succeeded only if the result is 1; any other value is the state that blocked
        // it.
        int state = stateMachine.transitTo(1, callable);
        if (1 == state) {
            return;
        }
        if (5 == state) {
            if (null != listener) {
                listener.onError(11001, "ad has destroyed.");
            }
        } else {
            if (null != listener) {
                listener.onError(-1, "load with illegal state:" + state);
            }
        }
    }

    protected final void startShow(Callable<Boolean> callable) {
        int state = stateMachine.transitTo(3, callable);
        // Any result other than 3 means showing was refused; states 0 and 1 mean nothing has been
        // loaded yet.
        switch (state) {
            case 3 :
                break;
            case 1 :
                if (null != listener) {
                    listener.onError(10006, "ad data is null");
                }
                break;
            case 0 :
                if (null != listener) {
                    listener.onError(10006, "ad data is null");
                }
                break;
            case 4 :
                if (null != listener) {
                    listener.onError(10008, "ad had showd, please reload");
                }
                break;
            case 5 :
                if (null != listener) {
                    listener.onError(11001, "ad has destroyed.");
                }
                break;
            default :
                if (null != listener) {
                    listener.onError(-1, "show with illegal state:" + state);
                }
                break;
        }
    }

    public final void notifyLoaded(Callable<Boolean> callable) {
        if (2 == stateMachine.transitTo(2, callable)) {
            // Stamped only after a successful move to loaded, so isValid's window starts here.
            loadTime = SystemClock.elapsedRealtime();
            if (null != listener) {
                listener.onLoaded();
            }
        }
    }

    public final void notifyClosed() {
        // Only a shown ad can close, so a repeated close call does not fire onClosed twice.
        if (3 == stateMachine.getState() && 4 == stateMachine.transitTo(4)) {
            if (null != listener) {
                listener.onClosed();
            }
        }
    }
}
