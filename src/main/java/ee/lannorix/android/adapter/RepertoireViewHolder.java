/*
 * Cached views of a repertoire row; id stays null on header rows.
 */
package ee.lannorix.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class RepertoireViewHolder {
    public ImageView image;
    public String id;
    TextView titleView;
    TextView descriptionView;
}
