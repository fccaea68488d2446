/*
 * Lists the schedule entries for one show as rows inflated into a LinearLayout, each with date,
 * time, location, a buy button and a remove button. The host calls updateMyScheduleList, which
 * clears the container and adds one row per entry through addShowItem. Each row loads its show
 * asynchronously to find the matching performance's buy link and sends clicks to the listener set
 * by setBuyTicketListener. Removing a row deletes the entry, cancels its alarm, reloads the
 * schedule, rebuilds the rows filtered to this show and passes the full list to the host
 * ShowActivity. The big progress indicator shows until the first update.
 */
package ee.lannorix.android.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.activity.ShowActivity;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.Performance;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.reciever.AlarmReceiver;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.android.util.ScheduleLoadListener;
import ee.lannorix.android.util.ShowDeleteListener;
import ee.lannorix.android.util.ShowLoadListener;

import java.util.ArrayList;

public class MyScheduleListFragment extends BaseFragment {
	private ArrayList shows;
	ShowTicketsFragment.PlayDetailTicketsClickListener listener;

	/**
	 * The container is looked up through the activity, so the id must be reachable from the
	 * activity's view hierarchy.
	 */
	private void setEmptyView() {
		View v = View.inflate(getActivity(), R.layout.empty_view, null);
		LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.schedule_list_container);
		container.addView(v);
	}

	public void addShowItem(final ScheduleEntry scheduleShow) {
		log.d("Item date: " + scheduleShow.getDate());
		final View v = View.inflate(getActivity(), R.layout.show_ticket_row, null);
		// The formatted string is split on spaces, index 0 is used as the date and index 1 as the
		// time, so the format must yield at least two space-separated parts.
		String date = AppUtils.formatDateTime(getActivity(), AppUtils.parseDateTime(scheduleShow.getDate()));
		String[] dateTimeSplit = date.split(" ");

		((TextView) v.findViewById(R.id.text_show_date)).setText(dateTimeSplit[0]);
		((TextView) v.findViewById(R.id.text_show_loc)).setText(scheduleShow.getLocation());
		((TextView) v.findViewById(R.id.text_show_time)).setText(dateTimeSplit[1]);
		final ImageView buyButton = (ImageView) v.findViewById(R.id.image_ticket_listitem_buy);
		final ImageView addButton = (ImageView) v.findViewById(R.id.btn_add_to_schedule);
		AppUtils.loadShowAsync(getActivity(), scheduleShow.getShowId(), new ShowLoadListener() {

			@Override
			public void onShowLoaded(final Repertoire show) {
				// Each performance that isSameEvent matches gets the buy listener if it has a buy
				// link; if it has none, the buy icon is disabled.
				for (final Performance showTime : (ArrayList<Performance>) show.getPerformances()) {
					if (AppUtils.isSameEvent(showTime, scheduleShow)) {
						if (showTime.getBuyLinkCount() > 0) {
							buyButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									log.d("Click");
									// Checked again at click time, because the listener may be set
									// after the row is built; only the first link's URL is used,
									// and an empty URL does nothing.
									if (listener != null && showTime.getBuyLinkCount() > 0
													&& !TextUtils.isEmpty(showTime.getBuyLink(0).getUrl())) {

										listener.onTicketClick(showTime.getBuyLink(0).getUrl(), show.getTitle());
									}
								}
							});
						} else {
							((ImageView) v.findViewById(R.id.image_ticket_listitem_buy)).setEnabled(false);
							// This v is the row view captured by the callback, not a click
							// argument.
							v.setClickable(false);
						}
					}
				}
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The delete uses the entry's own id, while the later filter uses its show id.
				AppUtils.deleteShowAsync(getActivity(), scheduleShow.getId(), new ShowDeleteListener() {

					@Override
					public void onShowDeleted(String id) {
						log.d("onScheduledShowDeleted");
						Intent intent = new Intent(getActivity(), AlarmReceiver.class);
						// The request code is the id parsed as an int and must match the one the
						// alarm was scheduled with; a non-numeric id throws NumberFormatException.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(),
										Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(
										Context.ALARM_SERVICE);
						alarmManager.cancel(pendingIntent);

						AppUtils.loadScheduleAsync(getActivity(), new ScheduleLoadListener() {
							@Override
							public void onMyScheduleLoaded(final ArrayList showList) {
								// Each item is cast to ScheduleEntry, so any other element type
								// throws ClassCastException.
								ArrayList schedule = new ArrayList();
								for (BaseItem c : (ArrayList<BaseItem>) showList) {
									schedule.add((ScheduleEntry) c);
								}
								// Rows are rebuilt from the reloaded schedule filtered to this
								// show's id. The cast below requires the host to be a
								// ShowActivity.
								updateMyScheduleList(AppUtils.filterByShowId(schedule, scheduleShow.getShowId()));

								((ShowActivity) getActivity()).onMyScheduleLoaded(showList);
							}

						});

					}
				});
			}
		});
		// Rows are appended in call order.
		LinearLayout container = (LinearLayout) getActivity().findViewById(R.id.schedule_list_container);
		container.addView(v);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The big progress indicator stays visible until updateMyScheduleList hides it.
		setProgressIndicatorBigVisibility(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.schedule_list_fragment, null);

		return v;
	}

	/**
	 * The listener is read at click time, so it can be set at any time before a click.
	 */
	public void setBuyTicketListener(ShowTicketsFragment.PlayDetailTicketsClickListener listener) {
		this.listener = listener;
	}

	/**
	 * If there is no view, the call only logs, and the shows field is not updated. Otherwise the
	 * container is cleared first, so repeated calls replace the rows instead of appending. A null
	 * or empty list adds the empty view.
	 */
	public void updateMyScheduleList(ArrayList shows) {
		log.d("updateMyScheduleList()");
		View rootView = getView();

		if (rootView == null) {
			log.e("updateTicketsInfo: Fragment view is null, unable to update show info");
		} else {
			this.shows = shows;

			LinearLayout container = (LinearLayout) rootView.findViewById(R.id.schedule_list_container);
			container.removeAllViews();
			setProgressIndicatorBigVisibility(false);

			if (this.shows == null || this.shows.size() == 0) {
				setEmptyView();
			} else {
				for (ScheduleEntry scheduleShow : (ArrayList<ScheduleEntry>) shows) {
					addShowItem(scheduleShow);
				}
			}
		}
	}
}
