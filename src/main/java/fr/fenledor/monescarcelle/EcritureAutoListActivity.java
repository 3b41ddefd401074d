package fr.fenledor.monescarcelle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import fr.fenledor.monescarcelle.object.EcritureAuto;

/**
 * An activity representing a list of EcritureAutos. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link EcritureAutoDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link EcritureAutoListFragment} and the item details (if present) is a
 * {@link EcritureAutoDetailFragment}.
 * <p>
 * This activity also implements the required {@link EcritureAutoListFragment.Callbacks}
 * interface to listen for item selections.
 */
public class EcritureAutoListActivity extends FragmentActivity implements
		EcritureAutoListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecritureauto_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The detail container exists only in the two-pane layout, so its presence decides the
		// mode.
		if (findViewById(R.id.ecritureauto_detail_container) != null) {
			// If the detail container view is present, then the
			// activity is in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((EcritureAutoListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.ecritureauto_list))
					.setActivateOnItemClick(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.list_ecritureauto, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_new_ecritureauto:
			new EcritureAuto();
			// Opens the detail with id "0", which the detail fragment turns into a long and passes
			// to EcritureAuto.get.
			selectEcritureAuto("0");
			return true;
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callback method from {@link EcritureAutoListFragment.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		selectEcritureAuto(id);
	}

	private void selectEcritureAuto(String id) {
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString(EcritureAutoDetailFragment.ARG_ITEM_ID, id);
			// The fragment reads this flag. In the activity branch below it is false, which makes
			// the fragment run its single-pane action mode.
			arguments.putBoolean(EcritureAutoDetailFragment.ARG_TWOPANE, mTwoPane);
			EcritureAutoDetailFragment fragment = new EcritureAutoDetailFragment();
			fragment.setArguments(arguments);
			// Replacing the fragment detaches the previous one, and its onDetach then checks for
			// unsaved edits.
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.ecritureauto_detail_container, fragment)
					.commit();
		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this,
					EcritureAutoDetailActivity.class);
			detailIntent.putExtra(EcritureAutoDetailFragment.ARG_ITEM_ID, id);
			detailIntent.putExtra(EcritureAutoDetailFragment.ARG_TWOPANE, mTwoPane);
			startActivity(detailIntent);
		}
	}

	@Override
	public void saveEcheance(long id) {
		// After the due entry is recorded, the detail is shown again so it reflects the updated
		// entry.
		EcritureAuto.get(id).saveEcriture(this, true);
		selectEcritureAuto(String.valueOf(id));
	}
	@Override
	public void passeEcheance(long id) {
		// Same as saveEcheance, but saveEcriture gets false instead of true.
		EcritureAuto.get(id).saveEcriture(this, false);
		selectEcritureAuto(String.valueOf(id));
	}

}
