/*
 * Start page: it starts push registration, opens the repertoire when launched by a received push,
 * and listens for push and registration broadcasts only while resumed. Every incoming intent goes
 * through handleIntent, which acts on its event extra and then removes that extra from the
 * activity's current intent, so the same event is not acted on twice.
 */
package ee.lannorix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import ee.lannorix.android.R;

/**
 * A class for the Activity of Startpage
 */
public class MainActivity extends BaseActivity
{
	/**
	 * Both receivers are registered on every onResume (only there, so each broadcast is handled
	 * once), and unregistered in onPause.
	 */
	BroadcastReceiver registrationReceiver = new MainPushReceiver(this);
	private BroadcastReceiver pushReceiver = new PushMessageReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No title, so the custom layout keeps its logo; the up arrow that setCustomActionBar
		// always enables is then turned off for the start page.
		setCustomActionBar(false, null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// start push notifications
		new com.arellomobile.android.push.PushManager(this, "YOUR_PUSH_APP_ID", "YOUR_PUSH_SENDER_ID").onStartup(this);
		// Handles the launching intent, which may carry a push event.
		handleIntent(getIntent());

		setContentView(R.layout.main_activity_layout);

		log.d("MainActivity started");
	}

	void showToast(final String text)
	{
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The new intent must be current first, because consumeEventExtra removes the extra from
		// getIntent(); the empty intent set afterwards means later getIntent() calls see no event.
		setIntent(intent);
		handleIntent(intent);
		setIntent(new Intent());
	}

	final void handleIntent(Intent intent)
	{
		if (intent != null)
		{
			// A received push opens the repertoire; the four registration events are recognized
			// but lead to no action.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
			{
				Intent repertoire = new Intent(this, RepertoireActivity.class);
				startActivity(repertoire);
			}
			else
			{
				// registration events need no handling here
				if (intent.hasExtra("REGISTER_EVENT"))
				{
				}
				else if (intent.hasExtra("UNREGISTER_EVENT"))
				{
				}
				else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
				{
				}
				else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
				{
				}
			}
			// Removes at most one event extra from the current intent, checked in the same order
			// as above.
			consumeEventExtra();
		}
	}

	private void consumeEventExtra()
	{
		Intent intent = getIntent();
		if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
		{
			intent.removeExtra("PUSH_RECEIVE_EVENT");
		}
		else if (intent.hasExtra("REGISTER_EVENT"))
		{
			intent.removeExtra("REGISTER_EVENT");
		}
		else if (intent.hasExtra("UNREGISTER_EVENT"))
		{
			intent.removeExtra("UNREGISTER_EVENT");
		}
		else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
		{
			intent.removeExtra("REGISTER_ERROR_EVENT");
		}
		else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
		{
			intent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(intent);
	}

	public void registerReceivers()
	{
		// Both action names are prefixed with the package name, so only broadcasts sent under this
		// app's action names match.
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		registerReceiver(pushReceiver, intentFilter);

		registerReceiver(registrationReceiver, new IntentFilter(getPackageName()
				+ ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers()
	{
		// Unregister receivers on pause
		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; each call has its own try, so a failure on the first still lets the
			// second run.
			unregisterReceiver(pushReceiver);
		}
		catch (Exception e)
		{
			// receiver was not registered
		}

		try
		{
			unregisterReceiver(registrationReceiver);
		}
		catch (Exception e)
		{
			// receiver was not registered
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceivers();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Paired with unregisterReceivers in onPause, so the receivers get broadcasts only while
		// the page is resumed.
		registerReceivers();
	}
}
