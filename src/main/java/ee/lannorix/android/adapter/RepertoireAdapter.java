/*
 * Binds show summaries to a ListView grouped under text headers, one per run of equal sort keys,
 * and gives the fast scroller a letter per row. Images come from two paths: building the rows
 * hands each show's image to the ImageLoader from the cache package, and binding a row that still
 * has no bitmap starts a FetchImageRunnable thread, which later passes its result back to
 * loadImage. requestedImages keeps each image id to one background fetch until setItems resets it.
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
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.TextItem;
import ee.lannorix.android.model.ShowSummary;
import ee.lannorix.android.network.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RepertoireAdapter extends BaseAdapter implements SectionIndexer {

    private ArrayList items = new ArrayList();
    final Context context;
    final ImageListener listener;

    private String[] sections;
    private final HashMap requestedImages;

    /**
     * listener is assigned before the rows are built because insertSectionHeaders calls loadImage,
     * which passes listener on to the loader.
     */
    public RepertoireAdapter(Context context, ArrayList items, ImageListener listener) {
        this.context = context;
        this.listener = listener;
        requestedImages = new HashMap();
        this.items = buildSections(insertSectionHeaders(items));
    }

    /**
     * Does nothing without a listener or image, and starts at most one thread per image id until
     * setItems clears the map; the stored value is only a marker.
     */
    private void startFetch(ImageItem item) {
        if (listener != null && item != null) {
            if (!requestedImages.containsKey(item.getId())) {
                requestedImages.put(item.getId(), true);
                Thread fetcher = new Thread(new FetchImageRunnable(this, item));
                fetcher.start();
            }
        }
    }

    void loadImage(ImageItem item) {
        if (item != null) {
            ImageLoader loader = new ImageLoader(context);
            loader.fetchImage(item, listener);
        }
    }

    /**
     * Inserts headers into itemList in place: after an insert at i the show moves to i + 1 and is
     * checked again under its now current key, so no second header goes in. Sort keys A, A, B give
     * header A, show, show, header B, show.
     */
    private ArrayList insertSectionHeaders(ArrayList itemList) {
        String lastSection = null;
        ShowSummary show;
        for (int i = 0; i < itemList.size(); i++) {
            show = (ShowSummary) itemList.get(i);
            if (i == 0) {
                lastSection = show.getSortKey();
                itemList.add(0, new TextItem(lastSection));
            }
            if (!lastSection.equals(show.getSortKey()) && i != 0) {
                lastSection = show.getSortKey();
                itemList.add(i,
                        new TextItem(lastSection));
            }
            loadImage(show.getImage());
        }
        return itemList;
    }

    private ArrayList buildSections(ArrayList itemList) {
        String lastSection = "";
        // One entry per row, headers included, so sections lines up with list positions; each
        // entry is the first character of the key in force at that row, and every key needs at
        // least one character for substring(0, 1).
        sections = new String[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {

            if (itemList.get(i) instanceof ShowSummary) {
                lastSection = ((ShowSummary) itemList.get(i)).getSortKey();
            } else if (itemList.get(i) instanceof TextItem) {
                lastSection = ((TextItem) itemList.get(i)).getText();
            }
            sections[i] = lastSection.substring(0, 1);
        }
        return itemList;
    }

    public void setItems(ArrayList itemList) {
        // Clearing first lets the new list fetch images whose ids were already requested for the
        // old one.
        requestedImages.clear();
        this.items = buildSections(insertSectionHeaders(itemList));
        notifyDataSetChanged();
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
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof ShowSummary ? 1 : 0;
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
    public View getView(int position, View view, ViewGroup parent) {
        BaseItem part = (BaseItem) items.get(position);
        int type = getItemViewType(position);

        RepertoireViewHolder holder;
        // Header holders never get an id, so a header view handed back for a show row is inflated
        // anew; a bound show view has its id set and is reused.
        if (view == null || (((RepertoireViewHolder) view.getTag()).id == null && type == 1)) {
            holder = new RepertoireViewHolder();
            if (type == 1) {
                view = View.inflate(context, R.layout.repertoire_listitem, null);
                holder.titleView = (TextView) view.findViewById(R.id.repertoire_title);
                holder.image = (ImageView) view.findViewById(R.id.repertoire_image);
                holder.descriptionView = (TextView) view.findViewById(R.id.repertoire_description);
                view.setTag(holder);
            } else {
                view = View.inflate(context, R.layout.separator_listitem, null);
                holder.titleView = (TextView) view.findViewById(R.id.text_separator_listitem);
                view.setTag(holder);
            }
        } else {
            holder = (RepertoireViewHolder) view.getTag();
        }
        if (part instanceof ShowSummary) {
            ShowSummary item = (ShowSummary) part;
            // Until a fetched bitmap is on the item, the launcher icon stands in; startFetch keeps
            // repeated binds of the same row from starting more threads.
            if (item.getBitmap() != null) {
                holder.image.setImageBitmap(item.getBitmap());
            } else if (item.getImage() != null) {
                startFetch(item.getImage());
                holder.image.setImageResource(R.drawable.ic_launch);
            } else {
                holder.image.setImageResource(R.drawable.ic_launch);
            }

            holder.titleView.setText(item.getTitle());
            holder.descriptionView.setText(item.getSubtitle());
            holder.id = item.getId();
        } else {
            holder.titleView.setText(((TextItem) part).getText());
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position) instanceof ShowSummary;
    }
}
