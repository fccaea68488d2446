/*
 * Opens a schedule entry's ticket URL in whatever app handles ACTION_VIEW, after logging the
 * purchase and the entry title through FlurryAnalytics. A null or empty URL does nothing, since
 * TextUtils.isEmpty treats both as empty.
 */
package ee.lannorix.android.adapter;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.util.FlurryAnalytics;

class TicketClickListener implements View.OnClickListener {
    final MyScheduleAdapter adapter;
    final ScheduleEntry entry;

    TicketClickListener(MyScheduleAdapter adapter, ScheduleEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        if (!TextUtils.isEmpty(entry.getTicketUrl())) {
            FlurryAnalytics.logTicketPurchase(adapter.context, entry.getTitle());
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(entry.getTicketUrl()));
            adapter.context.startActivity(intent);
        }
    }
}
