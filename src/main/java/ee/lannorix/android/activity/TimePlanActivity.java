/*
 * Play-plan screen: hosts a TimePlanFragment and acts as its ResultListener, turning a selected
 * item into openShow and a ticket click into openBuyLink, both inherited from BaseActivity. The
 * action bar gets an up arrow and a title, and the up arrow finishes the activity.
 */
package ee.lannorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import ee.lannorix.android.R;
import ee.lannorix.android.adapter.ResultListener;
import ee.lannorix.android.fragment.TimePlanFragment;
import ee.lannorix.android.model.TimePlanItem;

public class TimePlanActivity extends BaseActivity implements ResultListener {

	@Override
	public void onItemSelected(TimePlanItem item) {
		// Opens the show by its showId.
		openShow(item.getShowId(), item.getTitle());
	}

	@Override
	public void onTicketClick(String buyLink, String showName) {
		openBuyLink(buyLink, showName);
	}	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeplan_activity_layout);		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		
		getSupportActionBar().setTitle(getResources().getString(R.string.playplan));
				
		log.d("PlayPlanActivity started");
		
		FragmentManager fragmentManager = getSupportFragmentManager();		
		// The fragment is looked up by tag first, so after recreation the existing instance is
		// reused and no second one is added.
		TimePlanFragment fragment = (TimePlanFragment) fragmentManager.findFragmentByTag("ee.lannorix.android.TAG_TIMEPLAN_FRAGMENT");
		
		if(fragment == null) {			
			fragment = TimePlanFragment.newInstance();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();		
			fragmentTransaction.replace(R.id.fragments_container, fragment, "ee.lannorix.android.TAG_TIMEPLAN_FRAGMENT");			
			fragmentTransaction.commit();
		}
		
		// Runs on both paths, reused or new, so a fragment found by tag is also wired to this
		// activity instance.
		fragment.setListener(this);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		
		return super.onOptionsItemSelected(item);
	}			
}
