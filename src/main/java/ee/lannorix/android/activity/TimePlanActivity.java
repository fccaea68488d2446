package ee.lannorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.ae;
import android.support.v4.app.s;
import android.view.MenuItem;

import ee.lannorix.android.R;
import ee.lannorix.android.adapter.ResultListener;
import ee.lannorix.android.fragment.TimePlanFragment;
import ee.lannorix.android.model.TimePlanItem;

/**
 * Hosts TimePlanFragment and turns its selections into show screens and buy-link screens.
 */
public class TimePlanActivity extends BaseActivity implements ResultListener {

	@Override
	public void onItemSelected(TimePlanItem item) {
		// Opens the show by its showId; the BaseItem id of a TimePlanItem stays "-1".
		openShow(item.getShowId(), item.getTitle());
	}

	@Override
	public void onBuyLinkSelected(String title, String channelUrl) {
		openBuyLink(title, channelUrl);
	}	
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeplan_activity_layout);		
		
		g().c(true);
		g().b(false);
		g().d(true);
		g().a(false);
		
		g().a(getResources().getString(R.string.playplan));
				
		log.d("PlayPlanActivity started");
		
		s fragmentManager = f();		
		// This literal is repeated at the transaction below; both must match.
		TimePlanFragment fragment = (TimePlanFragment) fragmentManager.a("ee.lannorix.android.TAG_TIMEPLAN_FRAGMENT");
		
		if(fragment == null) {			
			fragment = TimePlanFragment.newInstance();
			ae fragmentTransaction = fragmentManager.a();		
			fragmentTransaction.b(R.id.fragments_container, fragment, "ee.lannorix.android.TAG_TIMEPLAN_FRAGMENT");			
			fragmentTransaction.b();
		}
		
		// Runs for a new and an existing fragment alike, so a re-created activity still receives
		// the callbacks.
		fragment.setListener(this);
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
			finish();
		
		return super.onOptionsItemSelected(item);
	}			
}
