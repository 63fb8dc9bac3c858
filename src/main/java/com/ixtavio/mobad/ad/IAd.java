package com.ixtavio.mobad.ad;

/**
 * An ad with a life cycle; states: 0 init, 1 loading, 2 loaded, 3 showd, 4 closed, 5 destroy.
 */
public interface IAd {
    void destroy();

    boolean isValid();

    int getState();

    interface Listener {
        void onError(int errorCode, String errorMsg);

        void onLoaded();

        void onClosed();
    }
}
