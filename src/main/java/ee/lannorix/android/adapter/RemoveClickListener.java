package ee.lannorix.android.adapter;

import android.view.View;

import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.util.AppUtils;

/**
 * Deletes the schedule entry in the background and reports to the adapter's listener.
 */
class RemoveClickListener implements View.OnClickListener {
    final MyScheduleAdapter adapter;
    final ScheduleEntry entry;

    RemoveClickListener(MyScheduleAdapter adapter, ScheduleEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored.
        if (adapter.listener != null) {
            AppUtils.deleteShowAsync(adapter.context, entry.getId(), adapter.listener);
        }
    }
}
