/*
 * Shows one account's category pie chart on its own screen. It copies the account id and period
 * strings from the launching intent into the arguments of a RepartitionDetailFragment, and the Up
 * button goes back to RepartitionListActivity.
 */
package fr.fenledor.monescarcelle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

public class RepartitionDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repartition_detail);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// This runs only on a first start, because after recreation the fragment manager restores
		// the fragment itself and adding it again would stack a second chart.
		if (savedInstanceState == null) {
			Bundle arguments = new Bundle();
			arguments.putString(RepartitionDetailFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(RepartitionDetailFragment.ARG_ITEM_ID));
			arguments.putString(RepartitionDetailFragment.ARG_PERIOD,
					getIntent().getStringExtra(RepartitionDetailFragment.ARG_PERIOD));
			RepartitionDetailFragment fragment = new RepartitionDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.graphLayout, fragment)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {

			// An explicit intent is used, so Up always targets the list screen whatever started
			// this activity.
			NavUtils.navigateUpTo(this, new Intent(this, RepartitionListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
