package fr.fenledor.monescarcelle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

/**
 * An activity representing a single Categorie detail screen. This activity is
 * only used on handset devices. On tablet-size devices, item details are
 * presented side-by-side with a list of items in a
 *
 * {@link CategorieListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link CategorieDetailFragment}.
 *
 */
public class CategorieDetailActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorie_detail);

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
			// The id travels as a string extra and is copied unchanged into the fragment
			// arguments. The fragment parses it with Long.valueOf, so it must be a decimal string.
			arguments.putString(CategorieDetailFragment.ARG_ITEM_ID,
					getIntent().getStringExtra(CategorieDetailFragment.ARG_ITEM_ID));
			// A missing extra defaults to false, which puts the fragment in one-pane mode. In that
			// mode the fragment finishes this activity when its action mode ends.
			arguments.putBoolean(CategorieDetailFragment.ARG_TWOPANE,
					getIntent().getBooleanExtra(CategorieDetailFragment.ARG_TWOPANE,false));
			CategorieDetailFragment fragment = new CategorieDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.categorie_detail_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		// Up always targets CategorieListActivity explicitly, so the list screen is the parent
		// whatever started this activity.
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpTo(this, new Intent(this,
					CategorieListActivity.class));
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
