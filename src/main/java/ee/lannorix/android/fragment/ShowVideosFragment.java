/*
 * Fills the videos tab: updateList clears its container and adds one text row for each link in the
 * show's video-links string. Tapping a row opens that link with an ACTION_VIEW intent.
 */
package ee.lannorix.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.model.Repertoire;

/**
 * Lists the show's video links; a click opens the link.
 */
public class ShowVideosFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.showvideos_fragment_layout, container, false);
	}

	public void updateList(Repertoire show) {
		View rootView = getView();
		if (rootView == null) {
			log.e("updateList: Fragment view is null, unable to update videos");
			return;
		}

		LinearLayout container = (LinearLayout) rootView.findViewById(R.id.videos_list_container);
		container.removeAllViews();
		// The links are stored as one string, separated by spaces.
		if (show == null || TextUtils.isEmpty(show.getVideoLinks())) {
			return;
		}
		// Trimming first keeps leading spaces from producing an empty first link, and splitting on
		// \s+ merges runs of spaces, tabs or newlines, so " a  b " gives exactly two rows.
		for (final String link : show.getVideoLinks().trim().split("\\s+")) {
			TextView row = (TextView) View.inflate(getActivity(), R.layout.show_video_row, null);
			row.setText(link);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uri.parse does not validate the text; the system chooses the app that
					// handles the link's scheme.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			});
			container.addView(row);
		}
	}
}
