/*
 * Cached views of a schedule row; header rows set only titleView, and MyScheduleAdapter relies on
 * their null dateView.
 */
package ee.lannorix.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ScheduleViewHolder {

    public TextView dateView;
    public TextView titleView;
    public TextView genreView;
    public TextView locationView;
    public TextView lengthView;
    public ImageView imageView;
    public ImageView removeView;
    
}
