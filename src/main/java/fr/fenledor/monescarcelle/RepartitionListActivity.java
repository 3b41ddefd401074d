/*
 * Lists accounts next to an action bar dropdown of period groupings. Choosing an account in
 * RepartitionListFragment opens its chart, either in the side container when the layout has one or
 * in RepartitionDetailActivity. In both cases the dropdown index is passed as ARG_PERIOD. Changing
 * the dropdown restarts the list fragment's loader, and the dropdown position is saved and
 * restored when the activity is recreated.
 */
package fr.fenledor.monescarcelle;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

public class RepartitionListActivity extends FragmentActivity
implements ActionBar.OnNavigationListener, RepartitionListFragment.Callbacks {

	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	/**
	 * This is true only when the inflated layout contains the detail container; otherwise details
	 * open in a separate activity.
	 */
	private boolean mTwoPane;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repartition_list);

		// Set up the action bar to show a dropdown list.
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Set up the dropdown list navigation in the action bar.
		String liste[] = getResources().getStringArray(R.array.groupement_repartition);
		// Passing this as the listener routes dropdown choices to onNavigationItemSelected.
		actionBar.setListNavigationCallbacks(
				// Specify a SpinnerAdapter to populate the dropdown list.
				new ArrayAdapter<String>(
						actionBar.getThemedContext(),
						android.R.layout.simple_list_item_1,
						android.R.id.text1, liste), this);

		// The list fragment's loader is started here, once the content view and dropdown are set
		// up.
		if (findViewById(R.id.ecritureauto_detail_container) != null) {
			// If the detail container view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;
		}
		((RepartitionListFragment) getSupportFragmentManager()
				.findFragmentById(
						R.id.repartition_list)).init_loader();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * The dropdown position is sent as a string, and RepartitionDetailFragment parses it back into
	 * its 0 to 3 period switch.
	 */
	@Override
	public void onItemSelected(String id) {
		if (mTwoPane) {
			Bundle arguments = new Bundle();
			arguments.putString(RepartitionDetailFragment.ARG_ITEM_ID, id);
			arguments.putString(RepartitionDetailFragment.ARG_PERIOD, String.valueOf(actionBar.getSelectedNavigationIndex()));
			RepartitionDetailFragment fragment = new RepartitionDetailFragment();
			fragment.setArguments(arguments);
			// replace keeps a single detail fragment in the container, so choosing another account
			// swaps the chart.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.ecritureauto_detail_container, fragment)
					.commit();

		} else {
			Intent detailIntent = new Intent(this, RepartitionDetailActivity.class);
			detailIntent.putExtra(RepartitionDetailFragment.ARG_PERIOD, String.valueOf(actionBar.getSelectedNavigationIndex()));
			detailIntent.putExtra(RepartitionDetailFragment.ARG_ITEM_ID, id);
			startActivity(detailIntent);
		}
	}

	/**
	 * The position is not passed on; the list fragment's loader is simply restarted.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// When another dropdown item is selected, reload the list.
		((RepartitionListFragment) getSupportFragmentManager()
				.findFragmentById(
						R.id.repartition_list)).init_loader();

		return true;
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the previously serialized current dropdown position.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Serialize the current dropdown position.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM,
				getActionBar().getSelectedNavigationIndex());
	}

}
