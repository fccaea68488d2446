/*
 * Shows ticket information: sets up an action bar with an up arrow and a title but no home icon or
 * logo, then places one TicketFragment in fragment_container under a fixed tag. The up arrow ends
 * the activity.
 */
package ee.lannorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import ee.lannorix.android.R;
import ee.lannorix.android.fragment.TicketFragment;

public class TicketActivity extends BaseActivity {		
	/**
	 * Used both to look the fragment up and to add it, so the two uses must stay identical.
	 */
	private static final String TAG_TICKET_FRAGMENT = "ee.lannorix.android.TAG_TICKET_FRAGMENT";		
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_activity_layout);		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);		
		
		getSupportActionBar().setTitle(getResources().getString(R.string.ticketinfo));
				
		log.d("TicketActivity started");
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		
		// A new TicketFragment is built only while findFragmentByTag(TAG_TICKET_FRAGMENT) returns null.
		if(fragmentManager.findFragmentByTag(TAG_TICKET_FRAGMENT) == null) {
			TicketFragment fragment = TicketFragment.newInstance();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, fragment, TAG_TICKET_FRAGMENT);
			fragmentTransaction.commit();			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishing here, while still passing the item to the superclass, returns to the screen
		// below in the task.
		if(item.getItemId() == android.R.id.home)
			finish();	
		return super.onOptionsItemSelected(item);
	}	
}
