/*
 * Binds a list of schedule entries to a ListView, grouping them under month headers. setItems runs
 * insertMonthHeaders over the caller's list and keeps that same list as the rows, so getCount,
 * getItemViewType and getView all index the list with headers in it. Header rows are disabled and
 * use the separator layout; entry rows carry ticket and remove buttons whose listeners are rebuilt
 * on each bind for the current entry.
 */
package ee.lannorix.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.DateItem;
import ee.lannorix.android.model.ScheduleEntry;
import ee.lannorix.android.util.AppUtils;
import ee.lannorix.android.util.ShowDeleteListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows saved schedule entries, with a month header row before each month change. Type 0 rows are
 * DateItem and type 1 rows are ScheduleEntry.
 */
public class MyScheduleAdapter extends BaseAdapter {
    Context context;
    private ArrayList items;
    ShowDeleteListener listener;

    public MyScheduleAdapter(Context context, ShowDeleteListener listener) {
        this.context = context;
        items = new ArrayList();
        this.listener = listener;
    }

    /**
     * Inserts headers into scheduleShows in place and returns the same list. After an insert at
     * index i the entry moves to i + 1, so the next pass sees it again, finds its month already
     * current, and moves on. Example with 30.01.2024 and 02.02.2024: a January header goes in at
     * 0, the entry is rechecked at 1, then a February header goes in at 2, giving header, entry,
     * header, entry.
     */
    private ArrayList insertMonthHeaders(ArrayList scheduleShows) {
        Date date;
        ScheduleEntry show;
        SimpleDateFormat sdf;
        int month = -1;
        Calendar cal;

        for (int i = 0; i < scheduleShows.size(); i++) {
            show = (ScheduleEntry) scheduleShows.get(i);
            date = null;
            // Dates must be day.month.year with dots; an entry that fails to parse gets its stack
            // trace printed and no header of its own, so it stays under the header before it.
            sdf = new SimpleDateFormat("dd.MM.yyyy");
            cal = Calendar.getInstance();

            try {
                date = sdf.parse(show.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                cal.setTime(date);
                if (i == 0) {
                    // The key is year * 12 + month, with Calendar months counted from 0: March
                    // 2024 gives 2024 * 12 + 2 = 24290.
                    month = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
                    scheduleShows.add(i, new DateItem(date));
                }

                // month counts months with the year, so adjacent entries in the same month of
                // different years get their own headers.
                if (month != cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH) && i != 0) {
                    month = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
                    scheduleShows.add(i,
                            new DateItem(date));
                }
            }
        }
        return scheduleShows;
    }

    public BaseItem getContent(int position) {
        return (BaseItem) items.get(position);
    }

    public void setItems(ArrayList scheduleShows) {
        // items holds the list passed to the previous call, so clearing it empties that caller's
        // list before items switches to the new one. No notifyDataSetChanged call is made here.
        items.clear();
        items = insertMonthHeaders(scheduleShows);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getContent(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof ScheduleEntry ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position) instanceof ScheduleEntry;
    }

    @Override
    public View getView(int position, View listItem, ViewGroup parent) {
        int type = getItemViewType(position);

        ScheduleViewHolder holder;
        // A separator holder has a null dateView, so separator views are always inflated anew
        // while entry views are reused.
        if (listItem == null || listItem.getTag() == null || ((ScheduleViewHolder) listItem.getTag()).dateView == null) {
            holder = new ScheduleViewHolder();
            switch (type) {
                case 0: // separator
                    listItem = View.inflate(context, R.layout.separator_listitem, null);
                    holder.titleView = (TextView) listItem.findViewById(R.id.text_separator_listitem);
                    break;

                case 1: // list item
                    listItem = View.inflate(context, R.layout.item_my_schedule, null);
                    holder.dateView = (TextView) listItem.findViewById(R.id.text_schedule_show_date);
                    holder.titleView = (TextView) listItem.findViewById(R.id.text_schedule_show_title);
                    holder.genreView = (TextView) listItem.findViewById(R.id.text_schedule_show_genre);
                    holder.locationView = (TextView) listItem.findViewById(R.id.text_schedule_show_location);
                    holder.lengthView = (TextView) listItem.findViewById(R.id.text_schedule_show_length);
                    holder.imageView = (ImageView) listItem.findViewById(R.id.imageView);
                    holder.removeView = (ImageView) listItem.findViewById(R.id.btn_remove_from_list);
                    break;
                default:
                    break;
            }
            listItem.setTag(holder);
            // Posted so it runs after the new row has been laid out and its containers have real
            // widths.
            listItem.post(new TextWidthAdjuster(this, holder, listItem));
        } else {
            holder = (ScheduleViewHolder) listItem.getTag();
        }

        switch (type) {

            case 0: // separator
                DateItem today = (DateItem) items.get(position);
                holder.titleView.setText(AppUtils.formatMonthYear(context, today.getDate()));
                break;

            case 1: // list item
                ScheduleEntry item = (ScheduleEntry) getContent(position);
                holder.dateView.setText(item.getDate());
                holder.titleView.setText(item.getTitle());
                holder.genreView.setText(item.getGenre());
                holder.locationView.setText(item.getLocation());

                // A length of "00:00" is treated like a missing one and leaves the field blank.
                if (!TextUtils.isEmpty(item.getLength()) && !"00:00".equals(item.getLength())) {
                    holder.lengthView.setText(item.getLength());
                } else {
                    holder.lengthView.setText("");
                }

                // The ticket icon gets a listener either way; TicketClickListener also checks the
                // URL, so an empty one opens nothing.
                if (TextUtils.isEmpty(item.getTicketUrl())) {
                    holder.imageView.setEnabled(false);
                } else {
                    holder.imageView.setEnabled(true);
                }
                holder.imageView.setOnClickListener(new TicketClickListener(this, item));
                holder.removeView.setOnClickListener(new RemoveClickListener(this, item));
                break;
            default:
                break;
        }

        return listItem;
    }
}
