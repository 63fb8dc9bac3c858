package com.heytap.msp.mobad.api.g;

import com.ixtavio.mobad.a.b.f;

/**
 * The type Skip count down view.
 */
public class b extends f  {
    /**
     * Optional; countdown ticks are dropped while it is null.
     */
    private b.a callback;

    /**
     * Instantiates a new Skip count down view.
     */
    protected b()
    {
        super(null);
    }

    @Override
    public void onSkipCountDown(int countDown) {
        if (this.callback != null) {
            this.callback.a(countDown);
        }

    }

    /**
     * Sets skip count down call back.
     *
     * @param callback the callback
     */
    public void setSkipCountDownCallBack(b.a callback) {
        // Replaces any earlier callback; passing null stops forwarding.
        this.callback = callback;
    }

    /**
     * The interface Skip count down callback.
     */
    public interface a {
        /**
         * On count down.
         *
         * @param countDown the count down
         */
        void a(int countDown);
    }


}
