/*
 * Runs after MyScheduleAdapter posts it for a new row, once layout has given the row's containers
 * real widths.
 */
package ee.lannorix.android.adapter;

import android.view.View;

import ee.lannorix.android.R;

class TextWidthAdjuster implements Runnable {
    final MyScheduleAdapter adapter;
    final ScheduleViewHolder holder;
    final View view;

    TextWidthAdjuster(MyScheduleAdapter adapter, ScheduleViewHolder holder, View view) {
        this.adapter = adapter;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        if (holder != null) {
            View container = view.findViewById(R.id.container_text_schedule);
            View cont2 = view.findViewById(R.id.container_text_schedule2);
            // A zero width means the row has not been measured yet, so nothing changes. When the
            // second container is at least as wide as the first, genre, location and length are
            // each capped at half the first; with 600 px that is 300 px.
            if (container != null && container.getWidth() > 0
                    && cont2 != null && cont2.getWidth() > 0) {
                if (cont2.getWidth() >= container.getWidth()) {
                    holder.genreView.setMaxWidth(container.getWidth() / 2);
                    holder.locationView.setMaxWidth(container.getWidth() / 2);
                    holder.lengthView.setMaxWidth(container.getWidth() / 2);
                }
            }
        }
    }
}
