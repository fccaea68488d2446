/*
 * Fills the tickets tab of a show page: updateTicketsInfo clears the row container and inflates
 * one show_ticket_row for each performance of the given Repertoire, with its date, time and venue.
 * The buy button hands the first buy link's URL and the show title to the
 * PlayDetailTicketsClickListener. The add button passes the performance to
 * AppUtils.saveShowToSchedule along with the EventAddListener. The setters must run before
 * updateTicketsInfo, because each row reads scheduledShows only once, while it is built, to decide
 * whether its add button starts disabled; the two listener fields are read only when a button is
 * clicked.
 */
package ee.lannorix.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.android.util.EventAddListener;

import java.util.ArrayList;

/**
 * Lists the show's performances, one show_ticket_row each, with buy and add-to-schedule buttons.
 */
public class ShowTicketsFragment extends BaseFragment {
	private PlayDetailTicketsClickListener listener;
	private EventAddListener schedulesListener;
	/**
	 * A raw list of ScheduleEntry that is cast when read; while it is null, no performance counts
	 * as already saved.
	 */
	private ArrayList scheduledShows;

	public interface PlayDetailTicketsClickListener {
		void onTicketClick(String buyLink, String showName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.showtickets_fragment_layout, container, false);
	}

	public void setListener(PlayDetailTicketsClickListener listener) {
		this.listener = listener;
	}

	public void setSchedulesListener(EventAddListener schedulesListener) {
		this.schedulesListener = schedulesListener;
	}

	public void setScheduledShows(ArrayList scheduledShows) {
		this.scheduledShows = scheduledShows;
	}

	/**
	 * Rebuilds every row from scratch, so repeated calls never leave duplicate rows, and a null
	 * show leaves the list empty. Before the view exists it only logs and changes nothing.
	 */
	public void updateTicketsInfo(final Repertoire show) {
		View rootView = getView();
		if (rootView == null) {
			log.e("updateTicketsInfo: Fragment view is null, unable to update tickets");
			return;
		}

		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.tickets_list_container);
		container.removeAllViews();
		if (show == null) {
			return;
		}
		// Rows keep the order in which show.getPerformances() returns them.
		for (final Performance performance : (ArrayList<Performance>) show.getPerformances()) {
			final View v = View.inflate(getActivity(), R.layout.show_ticket_row, null);
			// Split as in MyScheduleListFragment: part 0 is the date, part 1 the time.
			String[] dateTimeSplit = AppUtils.formatDateTime(getActivity(), performance.getDate()).split(" ");

			((TextView) v.findViewById(R.id.text_show_date)).setText(dateTimeSplit[0]);
			((TextView) v.findViewById(R.id.text_show_loc)).setText(performance.getVenue());
			((TextView) v.findViewById(R.id.text_show_time)).setText(dateTimeSplit[1]);
			ImageView buyButton = (ImageView) v.findViewById(R.id.image_ticket_listitem_buy);
			final ImageView addButton = (ImageView) v.findViewById(R.id.btn_add_to_schedule);

			// Only the first buy link is used. A performance without links, or whose first link
			// has an empty or null URL, gets a disabled button and no click handler.
			if (performance.getBuyLinkCount() > 0 && !TextUtils.isEmpty(performance.getBuyLink(0).getUrl())) {
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onTicketClick(performance.getBuyLink(0).getUrl(), show.getTitle());
						}
					}
				});
			} else {
				buyButton.setEnabled(false);
			}

			// A performance already in my schedule cannot be added again.
			boolean scheduled = false;
			if (scheduledShows != null) {
				// Every entry is checked and the loop does not stop early; one match is enough to
				// mark the row as saved.
				for (ScheduleEntry entry : (ArrayList<ScheduleEntry>) scheduledShows) {
					if (AppUtils.isSameEvent(performance, entry)) {
						scheduled = true;
					}
				}
			}
			if (scheduled) {
				addButton.setEnabled(false);
			} else {
				addButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The button is disabled before the background save starts, so a second
						// tap cannot start a second save of the same performance.
						addButton.setEnabled(false);
						AppUtils.saveShowToSchedule(getActivity(), show, performance, schedulesListener);
					}
				});
			}
			container.addView(v);
		}
	}
}
