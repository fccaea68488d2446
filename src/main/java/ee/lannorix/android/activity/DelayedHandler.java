package ee.lannorix.android.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts one Runnable with a delay and can withdraw it; the callback it runs may be swapped while
 * it waits.
 */
class DelayedHandler extends Handler implements Runnable {
    Runnable callback;

    public DelayedHandler(Looper looper, Runnable runnable) {
        super(looper);
        this.callback = runnable;
    }

    /**
     * Removes only the pending post of this handler, then drops the reference to the callback.
     */
    final void cancelCallback() {
        this.removeCallbacks(this);
        callback = null;
    }

    /**
     * delay is in milliseconds, so 3000 means three seconds.
     */
    final void postCallback(long delay) {
        postDelayed(this, delay);
    }

    public void run() {
        callback.run();
    }
}
