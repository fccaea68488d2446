package ee.lannorix.android.activity;

import android.view.View;

import ee.lannorix.android.R;

/**
 * On click, shows the videos fragment of the owning ShowActivity.
 */
class ShowVideosClickListener implements View.OnClickListener {
    final ShowActivity activity;

    ShowVideosClickListener(ShowActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showFragment(R.id.fragment_show_videos);
    }
}
