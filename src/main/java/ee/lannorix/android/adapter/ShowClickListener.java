/*
 * Opens ShowActivity for a promo page when it is tapped, passing the show id and the show's title
 * as intent extras. It starts the activity from the PromoAdapter's context and reads the title at
 * click time.
 */
package ee.lannorix.android.adapter;

import android.content.Intent;
import android.view.View;

import ee.lannorix.android.activity.ShowActivity;
import ee.lannorix.android.model.FeaturedShow;

class ShowClickListener implements View.OnClickListener {
    private final PromoAdapter adapter;
    private final String showId;
    private final FeaturedShow show;

    ShowClickListener(PromoAdapter adapter, String showId, FeaturedShow show) {
        this.adapter = adapter;
        this.showId = showId;
        this.show = show;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ShowActivity.class);
        intent.putExtra("ee.lannorix.android.EXTRA_SHOW_ID", showId);
        intent.putExtra("ee.lannorix.android.EXTRA_SHOW_NAME", show.getTitle());
        adapter.context.startActivity(intent);
    }
}
