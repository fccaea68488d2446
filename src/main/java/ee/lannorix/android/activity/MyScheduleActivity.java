package ee.lannorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.ae;
import android.support.v4.app.s;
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

		final ActionBar ab = g();
		ab.c(true);
		ab.b(false);
		ab.d(true);
		ab.a(false);
		ab.a(getResources().getString(R.string.title_my_schedule));

		s fragmentManager = f();
		// The same tag is used below when adding the fragment. After recreation the existing
		// instance is reused instead of a second one being added.
		scheduleFragment = (MyScheduleFragment) fragmentManager.a("ee.lannorix.android.MY_SCHEDULE_FRAGMENT");

		if (scheduleFragment == null)
		{
			// Created only when nothing was found under the tag.
			scheduleFragment = MyScheduleFragment.newInstance();

			ae transaction = fragmentManager.a();
			transaction.a(R.id.fragment_container, scheduleFragment, "ee.lannorix.android.MY_SCHEDULE_FRAGMENT");
			transaction.a();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Up navigation closes this screen instead of opening the start page.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
