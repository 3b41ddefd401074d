package fr.fenledor.monescarcelle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * An activity representing a single Ecriture detail screen. This activity is
 * only used on handset devices. On tablet-size devices, item details are
 * presented side-by-side with a list of items in a {@link EcritureListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link EcritureDetailFragment}.
 */
public class EcritureDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecriture_detail);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();
			// These literal keys must match EcritureAutoDetailFragment.ARG_ITEM_ID and
			// ARG_TWOPANE.
			arguments.putString("item_id", getIntent()
					.getStringExtra("item_id"));
			// A missing "compte_id" extra is passed on as 0.
			arguments.putLong("compte_id",
					getIntent().getLongExtra("compte_id", 0L));
			arguments.putBoolean("twopane",
					getIntent().getBooleanExtra("twopane", false));
			EcritureDetailFragment fragment = new EcritureDetailFragment();
			fragment.setArguments(arguments);
			// Added through the platform fragment manager, not the support one.
			getFragmentManager().beginTransaction()
					.add(R.id.ecriture_detail_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this,
					new Intent(this, EcritureListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
