package ee.lannorix.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.model.Repertoire;
import ee.lannorix.android.model.ShowDetail;

public class ShowInfoFragment extends BaseFragment {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setProgressIndicatorBigVisibility(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.showinfo_fragment_layout, null);
	}

	@SuppressWarnings("deprecation")
	public void updateShowInfo(Repertoire show) {
		// The view is null before creation or after destruction; nothing is updated then.
		View fragmentView = getView();
		if (fragmentView == null) {
			log.error("updateShowInfo: Fragment view is null, unable to update show info");
			return;
		}

		setProgressIndicatorBigVisibility(false);
		// A null show hides the progress indicator and shows the empty view instead.
		if (show == null) {
			setEmptyViewVisibility(true);
			return;
		}

		// Update show summary.
		TextView summaryView = (TextView) fragmentView
				.findViewById(R.id.text_show_summary);
		if (!TextUtils.isEmpty(show.getSummary())) {
			summaryView.setText(show.getSummary().trim());
		} else {
			summaryView.setText(null);
		}

		summaryView.setVisibility(TextUtils.isEmpty(show.getSummary()) ? View.GONE
				: View.VISIBLE);

		// Update show details.
		StringBuilder details = new StringBuilder();
		for (int i = 0; i < show.getDetails().size(); i++) {
			ShowDetail showDetail = show.getDetail(i);
			if (showDetail == null) {
				continue;
			}

			if (details.length() != 0) {
				details.append("<br/>");
			}
			// Each entry becomes a bold label followed by its value; entries are joined with <br/>
			// and rendered by Html.fromHtml, with the feed's own text escaped so it shows as is.
			details.append("<b>" + TextUtils.htmlEncode(showDetail.getKey().trim()) + ":</b> "
					+ TextUtils.htmlEncode(showDetail.getDescription().trim()));
		}

		TextView detailsView = (TextView) fragmentView
				.findViewById(R.id.text_show_details);
		detailsView.setText(Html.fromHtml(details.toString()));
		// A detail count of 0 hides the details.
		detailsView.setVisibility(show.getDetailCount() == 0 ? View.GONE
				: View.VISIBLE);
	}
}
