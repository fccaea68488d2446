package ee.lannorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.ae;
import android.support.v4.app.s;
import android.view.MenuItem;

import ee.lannorix.android.R;
import ee.lannorix.android.fragment.TicketFragment;

public class TicketActivity extends BaseActivity {		
	/**
	 * The check and the transaction below must use this same tag string.
	 */
	private static final String TAG_TICKET_FRAGMENT = "ee.lannorix.android.TAG_TICKET_FRAGMENT";		
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_activity_layout);		
		
		g().c(true);
		g().b(false);
		g().d(true);
		g().a(false);		
		
		g().a(getResources().getString(R.string.ticketinfo));
				
		log.d("TicketActivity started");
		
		s fragmentManager = f();
		
		// A new TicketFragment is built only while a(TAG_TICKET_FRAGMENT) returns null.
		if(fragmentManager.a(TAG_TICKET_FRAGMENT) == null) {
			TicketFragment fragment = TicketFragment.newInstance();
			ae fragmentTransaction = fragmentManager.a();
			fragmentTransaction.b(R.id.fragment_container, fragment, TAG_TICKET_FRAGMENT);
			fragmentTransaction.b();			
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls through to super after finish(), so BaseActivity still decides the return value.
		if(item.getItemId() == android.R.id.home)
			finish();	
		return super.onOptionsItemSelected(item);
	}	
}
