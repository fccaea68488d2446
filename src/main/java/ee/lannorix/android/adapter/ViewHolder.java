/*
 * Plain holder for one row's text, image and container views and an item id; it has no logic.
 */
package ee.lannorix.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
	TextView titleView;
	TextView subtitleView;
	TextView detailView;
	public ImageView image;
	View container;
	public String id;
}
