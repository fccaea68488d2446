/*
 * Gives fragments a shared logger and two helpers that switch the inflated layout between three
 * states: main content, empty view and large progress indicator. The helpers find these views by
 * fixed ids in the fragment's view. They do nothing when there is no view and skip any of the
 * three views the layout lacks.
 */
package ee.lannorix.android.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import ee.mobi.scrolls.Log;
import ee.lannorix.android.R;

public class BaseFragment extends Fragment {
	/**
	 * Tagged with this instance; subclasses may shadow it with a field of the same name.
	 */
	protected Log log = Log.getInstance(this);

	/**
	 * True shows the empty view and hides main content, false does the reverse; the progress
	 * indicator is hidden either way, so this call also ends a loading state.
	 */
	protected void setEmptyViewVisibility(boolean show) {
		if (getView() != null) {
			View progressIndicator = getView().findViewById(R.id.layout_fragment_progress_indicator);
			View emptyView = getView().findViewById(R.id.layout_fragment_empty_view);
			View mainContent = getView().findViewById(R.id.layout_fragment_main_content);

			if (emptyView != null) {
				emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
			if (mainContent != null) {
				mainContent.setVisibility(show ? View.GONE : View.VISIBLE);
			}
			if (progressIndicator != null) {
				progressIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True shows progress and hides content, false shows content; the empty view is hidden in both
	 * cases, so calling this after setEmptyViewVisibility(true) removes the empty view again.
	 */
	protected void setProgressIndicatorBigVisibility(boolean show) {
		if (getView() != null) {
			View progressIndicator = getView().findViewById(R.id.layout_fragment_progress_indicator);
			View emptyView = getView().findViewById(R.id.layout_fragment_empty_view);
			View mainContent = getView().findViewById(R.id.layout_fragment_main_content);

			if (progressIndicator != null) {
				progressIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
			}
			if (mainContent != null) {
				mainContent.setVisibility(show ? View.GONE : View.VISIBLE);
			}
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
}
