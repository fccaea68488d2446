package ee.lannorix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Splash screen that opens MainActivity after three seconds; the activity itself is the Runnable
 * the handler fires.
 */
public class SplashActivity extends Activity implements Runnable {
	private DelayedHandler handler;	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */	
	@Override
	public void onBackPressed() {
		if(handler != null) {
			// Cancel the pending start so MainActivity does not open after the user has backed
			// out.
			handler.cancelCallback();
			handler = null;
		}		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		
		// After a configuration change the retained handler is reused and now calls this screen, so
		// the three-second wait is not restarted.
		if(getLastNonConfigurationInstance() != null) {
			handler = (DelayedHandler) getLastNonConfigurationInstance();
			handler.callback = this;
		} else {
			handler = new DelayedHandler(getMainLooper(), this);
			handler.postCallback(3000);
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return handler;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Skips the start if the activity is already finishing.
		if(!isFinishing()) {
			Intent intent = new Intent(this, MainActivity.class);
			overridePendingTransition(0, 0);
			startActivity(intent);	
			overridePendingTransition(0, 0);
			finish();
		}
	}
}
