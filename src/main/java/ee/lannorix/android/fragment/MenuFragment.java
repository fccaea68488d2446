/*
 * Main menu screen that inflates the menu layout and, once the activity exists, wires four buttons
 * to start the repertoire, time plan, tickets and my-schedule activities. Each button is looked up
 * by id and left without a listener if the layout lacks it.
 */
package ee.lannorix.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.lannorix.android.R;
import ee.lannorix.android.activity.MyScheduleActivity;
import ee.lannorix.android.activity.RepertoireActivity;
import ee.lannorix.android.activity.TicketActivity;
import ee.lannorix.android.activity.TimePlanActivity;

public class MenuFragment extends BaseFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onCreateView has already returned a view by the time onActivityCreated runs, so
		// getView() has a value here.
		View menuRepertoiresButton = getView().findViewById(R.id.layout_button_repertoire);
		if (menuRepertoiresButton != null) {
			menuRepertoiresButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each button starts its activity with an explicit intent from the host
					// activity and passes no extras.
					Intent intent = new Intent(getActivity(), RepertoireActivity.class);
					startActivity(intent);
				}
			});
		}

		// The time plan button uses the playplan id.
		View menuTtimeplanButton = getView().findViewById(R.id.layout_button_playplan);
		if (menuTtimeplanButton != null) {
			menuTtimeplanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TimePlanActivity.class);
					startActivity(intent);
				}
			});
		}
		
		View menuTicketsButton = getView().findViewById(R.id.layout_button_tickets);
		if (menuTicketsButton != null) {
			menuTicketsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TicketActivity.class);
					startActivity(intent);
				}
			});
		}
		
		View menuMyScheduleButton = getView().findViewById(R.id.layout_button_myschedule);
		if (menuMyScheduleButton != null) {
			menuMyScheduleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MyScheduleActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes are not applied from a
		// container.
		View view = inflater.inflate(R.layout.menu_fragment_layout, null);
		return view;
	}
}
