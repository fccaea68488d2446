package ee.lannorix.android.activity;

import android.view.View;

import ee.lannorix.android.R;

/**
 * On click, shows the tickets fragment of the owning ShowActivity.
 */
class ShowTicketsClickListener implements View.OnClickListener {
    final ShowActivity activity;

    ShowTicketsClickListener(ShowActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(View view) {
        activity.showFragment(R.id.fragment_show_tickets);
    }
}
