/*
 * Shows the ticket information page, which is only the inflated ticket_fragment_layout; no data is
 * bound in code.
 */
package ee.lannorix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.lannorix.android.R;

/**
 * Ticket info page: static text from the layout.
 */
public class TicketFragment extends BaseFragment {

	/**
	 * No arguments bundle is set, so this factory does the same as the plain constructor.
	 */
	public static TicketFragment newInstance() {
		return new TicketFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ticket_fragment_layout, container, false);
	}
}
