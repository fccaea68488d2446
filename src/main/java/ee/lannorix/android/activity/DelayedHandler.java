package ee.lannorix.android.activity;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts one Runnable with a delay and can withdraw it.
 */
class DelayedHandler extends Handler {
    Runnable callback;

    public DelayedHandler(Looper looper, Runnable runnable) {
        super(looper);
        this.callback = runnable;
    }

    /**
     * Removes only the pending posts of this callback, then drops the reference to it.
     */
    final void cancelCallback() {
        this.removeCallbacks(callback);
        callback = null;
    }

    /**
     * delay is in milliseconds, so 3000 means three seconds.
     */
    final void postCallback(long delay) {
        postDelayed(callback, delay);
    }
}
