/*
 * Hosts the repertoire list fragment and turns a click on a show into opening that show's detail
 * screen; the up arrow finishes the screen.
 */
package ee.lannorix.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import ee.lannorix.android.R;
import ee.lannorix.android.fragment.RepertoireFragment;
import ee.lannorix.android.model.ShowSummary;

public class RepertoireActivity extends BaseActivity implements RepertoireFragment.RepertoireClickListener
{
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.repertoire_activity_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);

		getSupportActionBar().setTitle(getResources().getString(R.string.repertoire));

		// Setup repertoire fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Looking up by tag reuses a fragment restored after recreation instead of adding another
		// one.
		RepertoireFragment repertoireFragment = (RepertoireFragment) fragmentManager.findFragmentByTag("ee.lannorix.android.TAG_REPERTOIRE_FRAGMENT");
		if (repertoireFragment == null)
		{
			repertoireFragment = RepertoireFragment.newInstance();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// replace also removes any fragment the container already holds.
			transaction.replace(R.id.fragments_container, repertoireFragment, "ee.lannorix.android.TAG_REPERTOIRE_FRAGMENT");
			transaction.commit();
		}
		// Set outside the if, so a fragment restored by the manager also gets this new activity as
		// its listener.
		repertoireFragment.setListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onShowClick(ShowSummary show)
	{
		log.d("RepertoireClickListener: click on show: " + show.getId());
		// The title travels as the name extra; ShowActivity reads only the id and takes its action
		// bar title from the fetched show.
		openShow(show.getId(), show.getTitle());
	}
}
