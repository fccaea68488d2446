/*
 * Binds performances to a ListView grouped by day. setItems inserts a DateItem before each change
 * of day in the caller's list, keeps that list as the rows, and builds one section label per row
 * from it. Rows without a loaded bitmap start a background FetchRunnable thread, limited to one
 * per image id by requestedImages, while header insertion also hands each image to the ImageLoader
 * from the cache package. Tapping a row's buy area reports through the ResultListener set by
 * setListener.
 */
package ee.lannorix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.cache.ImageLoader;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.DateItem;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.TimePlanItem;
import ee.lannorix.android.network.ImageListener;
import ee.lannorix.android.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Daily plan with a date header row before each change of day. Type 0 rows are DateItem and type
 * 1 rows are TimePlanItem.
 */
public class TimePlanAdapter extends BaseAdapter implements SectionIndexer {
    private ArrayList items;
    final Context context;
    ResultListener listener;
    private String[] sections;
    final ImageListener imageListener;
    private final HashMap requestedImages;

    public TimePlanAdapter(Context context, ImageListener imageListener) {
        this.context = context;
        items = new ArrayList();
        this.imageListener = imageListener;
        requestedImages = new HashMap();
    }

    /**
     * Ignored without an image listener or image; the first request for an id records it and
     * starts a thread, and later ones for that id do nothing until setItems clears the map.
     */
    private void startFetch(ImageItem item) {
        if (imageListener != null && item != null) {
            if (!requestedImages.containsKey(item.getId())) {
                requestedImages.put(item.getId(), true);
                Thread fetcher = new Thread(new FetchRunnable(this, item));
                fetcher.start();
            }
        }

    }

    /**
     * Works in place: after an insert at i the item sits at i + 1 and is revisited under the now
     * current day, so no second header goes in. Items at 14:00 and 19:00 on 5 March and 10:00 on 6
     * March give header 5 March, two items, header 6 March, one item.
     */
    private ArrayList insertDateHeaders(ArrayList playplans) {
        TimePlanItem item;
        Date date;
        int day = -1;
        int month = -1;
        for (int i = 0; i < playplans.size(); i++) {
            item = (TimePlanItem) playplans.get(i);
            date = item.getPerformance().getDate();
            if (i == 0) {
                day = date.getDate();
                month = date.getMonth();
                playplans.add(i, new DateItem(date));
            }
            // Date.getDate() is the day of the month, 1 to 31; with the month it tells adjacent
            // events on the same day number in different months apart.
            if ((day != date.getDate() || month != date.getMonth()) && i != 0) {
                day = date.getDate();
                month = date.getMonth();
                playplans.add(i,
                        new DateItem(date));
            }
            loadImage(item.getImage());
        }
        return playplans;
    }

    void loadImage(ImageItem item) {
        if (item != null) {
            ImageLoader loader = new ImageLoader(context);
            loader.fetchImage(item, imageListener);
        }
    }

    /**
     * Each row takes the two-digit day of the latest header at or before it, so in the example
     * above the first three rows get "05" and the last two "06"; rows before any header keep the
     * empty string.
     */
    private String[] buildSections(ArrayList data) {
        sections = null;
        String lastDay = "";
        sections = new String[data.size()];

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof DateItem) {
                DateItem header = (DateItem) data.get(i);
                lastDay = AppUtils.formatDate(header.getDate(), "dd");
            }
            sections[i] = lastDay;
        }
        return sections;
    }

    public BaseItem getContent(int position) {
        return (BaseItem) items.get(position);
    }

    public ArrayList getItems() {
        return items;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * insertDateHeaders edits playplans in place, so buildSections sees the rows with headers
     * included and the sections line up with positions.
     */
    public void setItems(ArrayList playplans) {
        // This empties the list passed to the previous setItems call, since items is that same
        // list.
        items.clear();
        items = insertDateHeaders(playplans);
        sections = buildSections(playplans);
        notifyDataSetChanged();
        // Cleared so images for the new rows can be fetched even if their ids were requested
        // before.
        requestedImages.clear();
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
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position) instanceof TimePlanItem ? 1 : 0;
    }

    /**
     * Section indexes are returned as positions unchanged, and every position maps to section 0.
     */
    @Override
    public int getPositionForSection(int section) {
        return section;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position) instanceof TimePlanItem;
    }

    @Override
    public View getView(int position, View listItem, ViewGroup parent) {
        int type = getItemViewType(position);

        ViewHolder holder;
        // Only a missing tag forces inflation; reuse relies on the ListView handing back views of
        // the same type, as declared by getViewTypeCount and getItemViewType.
        if (listItem == null || listItem.getTag() == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0: // separator
                    listItem = View.inflate(context, R.layout.separator_listitem, null);
                    holder.titleView = (TextView) listItem.findViewById(R.id.text_separator_listitem);
                    break;

                case 1: // list item
                    listItem = View.inflate(context, R.layout.timeplan_listitem, null);
                    holder.image = (ImageView) listItem.findViewById(R.id.image_playplan_listitem_promo);
                    holder.titleView = (TextView) listItem.findViewById(R.id.playplan_listitem_title);
                    holder.detailView = (TextView) listItem.findViewById(R.id.playplan_listitem_location);
                    holder.subtitleView = (TextView) listItem.findViewById(R.id.playplan_listitem_time);
                    holder.container = listItem.findViewById(R.id.image_playplan_listitem_buy);
                    break;
                default:
                    break;
            }
            listItem.setTag(holder);
        } else {
            holder = (ViewHolder) listItem.getTag();
        }

        switch (type) {

            case 0: // separator
                DateItem today = (DateItem) items.get(position);
                holder.titleView.setText(AppUtils.formatDayDate(context, today.getDate()));
                break;

            case 1: // list item
                TimePlanItem item = (TimePlanItem) items.get(position);
                Date date = item.getPerformance().getDate();
                holder.titleView.setText(item.getTitle());
                // Only the time is shown, as in 19:30, since the header row above carries the day.
                holder.subtitleView.setText(AppUtils.formatDate(date, "HH:mm"));

                // The launcher icon stands in until a bitmap is on the item; repeated binds of the
                // row start no extra thread.
                if (item.getBitmap() != null) {
                    holder.image.setImageBitmap(item.getBitmap());
                } else if (item.getImage() != null) {
                    startFetch(item.getImage());
                    holder.image.setImageResource(R.drawable.ic_launch);
                } else {
                    holder.image.setImageResource(R.drawable.ic_launch);
                }

                holder.detailView.setText(item.getPerformance().getVenue());
               
                // A listener is attached only when a buy link exists, which is what lets
                // TimePlanBuyListener read link 0; rows without links get a disabled container
                // below.
                if (item.getPerformance().getBuyLinkCount() > 0) {
                    holder.container.setOnClickListener(new TimePlanBuyListener(this, item));
                }

                boolean enabled = item.getPerformance().getBuyLinkCount() > 0;
                holder.container.setEnabled(enabled);

                holder.id = item.getId();
                break;

            default:
                break;
        }

        return listItem;
    }
}
