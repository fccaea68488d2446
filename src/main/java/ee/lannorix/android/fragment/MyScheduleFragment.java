/*
 * Shows the user's saved schedule as a list and reloads it asynchronously when the view is created
 * and after each deletion. AppUtils.loadScheduleAsync reports back through onMyScheduleLoaded,
 * which builds a new MyScheduleAdapter with the entries sorted by date. The adapter receives this
 * fragment. onShowDeleted cancels the alarm tied to the deleted id and starts another load. The
 * image callbacks have empty bodies.
 */
package ee.lannorix.android.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ee.lannorix.android.R;
import ee.lannorix.android.activity.BaseActivity;
import ee.lannorix.android.adapter.MyScheduleAdapter;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.network.ImageListener;
import ee.lannorix.android.reciever.AlarmReceiver;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.android.util.ScheduleLoadListener;
import ee.lannorix.android.util.ShowDeleteListener;

import java.util.ArrayList;

public class MyScheduleFragment extends BaseFragment implements ImageListener, ScheduleLoadListener, ShowDeleteListener {
	/**
	 * Assigned in onCreateView before the first load starts, so updateMySchedule can use it when
	 * the callback arrives.
	 */
	private ListView list;

	public static MyScheduleFragment newInstance() {
		MyScheduleFragment f = new MyScheduleFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_schedule_fragment, null);
		list = (ListView) view.findViewById(R.id.my_schedule_list);
		View emptyView = view.findViewById(R.id.empty_view);
		// The ListView shows emptyView by itself while the adapter is empty or not yet set.
		list.setEmptyView(emptyView);
		AppUtils.loadScheduleAsync(getActivity(), this);
		return view;
	}

	@Override
	public void onImageFetchFailed(ImageItem image) {

	}

	@Override
	public void onImageFetched(ImageItem image, Bitmap bitmap) {

	}

	@Override
	public void onMyScheduleLoaded(ArrayList showList) {
		// showList must be non-null, because size() is called on it directly.
		log.d("onMyScheduleLoaded() shows: " + showList.size());
		updateMySchedule(showList);
	}

	@Override
	public void onShowDeleted(String id) {
		Intent intent = new Intent(getActivity(), AlarmReceiver.class);
		// The request code is the schedule id parsed as an int. cancel only finds the alarm if this
		// code and intent match the ones used when it was scheduled. A non-numeric id throws
		// NumberFormatException.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), Integer.parseInt(id), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		// The reload rebuilds the list without the deleted entry.
		AppUtils.loadScheduleAsync(getActivity(), this);
	}

	public void updateMySchedule(ArrayList showList) {
		log.d("Loaded shows: " + showList);
		// Each load creates a new adapter and replaces the previous one on the list.
		final MyScheduleAdapter adapter = new MyScheduleAdapter(getActivity(), this);
		adapter.setItems(AppUtils.sortByDate(showList));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Clicks are ignored unless the host is a BaseActivity; items are cast to
				// ScheduleEntry, so the adapter must hold only ScheduleEntry objects.
				if (getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).openShow(((ScheduleEntry) adapter.getContent(position)).getShowId(),
									((ScheduleEntry) adapter.getContent(position)).getTitle());

				}
			}
		});
	}
}
