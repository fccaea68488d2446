/*
 * Screen that hosts the user's schedule fragment under a titled action bar whose up arrow closes
 * the screen.
 */
package ee.lannorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import ee.lannorix.android.R;
import ee.lannorix.android.fragment.MyScheduleFragment;

public class MyScheduleActivity extends BaseActivity
{
	private MyScheduleFragment scheduleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_show_activity);

		final ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(false);
		ab.setTitle(getResources().getString(R.string.title_my_schedule));

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment manager restores added fragments after recreation, so looking one up by tag
		// first keeps a second copy from being added over the restored one.
		scheduleFragment = (MyScheduleFragment) fragmentManager.findFragmentByTag("ee.lannorix.android.MY_SCHEDULE_FRAGMENT");

		if (scheduleFragment == null)
		{
			scheduleFragment = MyScheduleFragment.newInstance();

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment_container, scheduleFragment, "ee.lannorix.android.MY_SCHEDULE_FRAGMENT");
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Up just finishes this screen, returning to whatever started it; the event still
			// falls through to super.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
