package ee.lannorix.android.activity;

import android.view.View;

import ee.lannorix.android.R;

/**
 * On click, shows the info fragment of the owning ShowActivity.
 */
class ShowInfoClickListener implements View.OnClickListener {
    final ShowActivity activity;

    ShowInfoClickListener(ShowActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showFragment(R.id.fragment_show_info);
    }
}
