/*
 * Base for the app's activities: it creates a logger named after the concrete subclass, keeps an
 * analytics session open from onStart to onStop, and offers shared helpers for opening a show, a
 * ticket link or the start page. showProgress only finds a progress bar once the subclass has set
 * a layout that contains one.
 */
package ee.lannorix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import ee.mobi.scrolls.NamedLogger;
import ee.lannorix.android.R;
import ee.lannorix.android.util.FlurryAnalytics;

public class BaseActivity extends ActionBarActivity
{
	/**
	 * Assigned in onCreate, so it is null before super.onCreate has run; its tag is the runtime
	 * subclass name, e.g. ShowActivity.
	 */
	protected NamedLogger log;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		log = NamedLogger.get(getClass().getSimpleName());
	}

	/**
	 * ShowActivity reads the id back under the same extra key, so the two keys must stay
	 * identical.
	 */
	public void openShow(final String showId, final String showName)
	{
		Intent intent = new Intent(this, ShowActivity.class);
		intent.putExtra("ee.lannorix.android.EXTRA_SHOW_ID", showId);
		intent.putExtra("ee.lannorix.android.EXTRA_SHOW_NAME", showName);
		startActivity(intent);
	}

	/**
	 * Sets a customized action bar
	 */
	public void setCustomActionBar(boolean isTitleVisible, String mTitle)
	{
		// Inflate the custom layout
		ActionBar ab = getSupportActionBar();
		// Inflated with no parent, so the root's XML layout attributes are not applied; the
		// ActionBar.LayoutParams built below supply size and centring instead.
		final View actionBarLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.custom_ab_layout, null);

		// Without a title the layout is used as inflated; with one, the logo is hidden and the
		// text view shows the given title.
		if (isTitleVisible)
		{
			actionBarLayout.findViewById(R.id.img_ab_logo).setVisibility(View.GONE);
			TextView title = (TextView) actionBarLayout.findViewById(R.id.title_ab);
			title.setVisibility(View.VISIBLE);
			title.setText(mTitle);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		// These margins are raw pixels, since setMargins takes pixels rather than dp.
		lp.setMargins(0, 16, 0, 16);

		// Replaces all display options at once; the up indicator is enabled here whether or not
		// the title branch ran, so a caller that wants no up arrow must turn it off afterwards, as
		// MainActivity does.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		ab.setCustomView(actionBarLayout, lp);
	}

	public void openBuyLink(String buyLink, String showName)
	{
		// A null or empty link only logs a warning; otherwise the click is counted in analytics
		// before the URI is opened with ACTION_VIEW.
		if (TextUtils.isEmpty(buyLink))
		{
			log.w("onTicketClick: buyLink is empty");
		}
		else
		{
			FlurryAnalytics.logTicketClick(this, showName);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buyLink)));
			log.d("onTicketClick: opening buyLink: " + buyLink);
		}
	}

	protected void showProgress(boolean isVisible)
	{
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// On layouts without a progressBar view this is a no-op.
		if (progressBar != null)
		{
			progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}


	public void onHomeClick(View view)
	{
		// On the start page itself the click does nothing; elsewhere CLEAR_TOP finishes every
		// activity above an existing MainActivity in the task, and finish() closes this one too.
		if (!(this instanceof MainActivity))
		{
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with stopSession in onStop, so the session spans only the time the activity is
		// started.
		FlurryAnalytics.startSession(this);
		FlurryAnalytics.init();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAnalytics.stopSession(this);
	}
}
