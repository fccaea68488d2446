package ee.lannorix.android.activity;

import android.view.View;

import ee.lannorix.android.R;

/**
 * On click, shows the schedules fragment of the owning ShowActivity.
 */
class ShowSchedulesClickListener implements View.OnClickListener {
    final ShowActivity activity;

    ShowSchedulesClickListener(ShowActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showFragment(R.id.fragment_my_schedules);
    }
}
