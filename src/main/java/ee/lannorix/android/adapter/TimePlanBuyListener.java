/*
 * Reports a tap on a row's buy area by passing the first buy link's URL and the item title to the
 * adapter's ResultListener, doing nothing if none is set.
 */
package ee.lannorix.android.adapter;

import android.view.View;

import ee.lannorix.android.model.TimePlanItem;

class TimePlanBuyListener implements View.OnClickListener {
    final TimePlanAdapter adapter;
    final TimePlanItem item;

    TimePlanBuyListener(TimePlanAdapter adapter, TimePlanItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onTicketClick(item.getPerformance().getBuyLink(0).getUrl(), item.getTitle());
        }
    }
}
