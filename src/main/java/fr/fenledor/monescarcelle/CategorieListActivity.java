package fr.fenledor.monescarcelle;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import fr.fenledor.monescarcelle.object.Categorie;

/**
 * An activity representing a list of Categories. This activity has different
 * presentations for handset and tablet-size devices. On handsets, the activity
 * presents a list of items, which when touched, lead to a
 * {@link CategorieDetailActivity} representing item details. On tablets, the
 * activity presents the list of items and item details side-by-side using two
 * vertical panes.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link CategorieListFragment} and the item details (if present) is a
 * {@link CategorieDetailFragment}.
 * <p>
 * This activity also implements the required
 * {@link CategorieListFragment.Callbacks} interface to listen for item selections.
 */
public class CategorieListActivity extends FragmentActivity implements
		CategorieListFragment.Callbacks {

	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a tablet
	 * device.
	 */
	private boolean mTwoPane;
	/**
	 * The action bar is kept after onCreate, and the Up button is enabled on it.
	 */
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorie_list);

		actionBar = getActionBar();
		// Show the Up button in the action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Two-pane mode is decided only by whether the inflated layout contains the detail
		// container. Layout variants therefore choose the mode.
		if (findViewById(R.id.categorie_detail_container) != null) {
			// If the detail container view is present, then the
			// activity should be in two-pane mode.
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			((CategorieListFragment) getSupportFragmentManager().findFragmentById(
					R.id.categorie_list)).setActivateOnItemClick(true);
		}
	}
	/**
	 * Handle action bar item clicks here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Defaults to true, so the Up and new-categorie cases report the item as handled without
		// setting ret.
		boolean ret=true;
	    switch (item.getItemId()) {
	    case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			break;
	    case R.id.menu_new_categorie:
	    	// The new Categorie is not kept here. The detail screen is opened with id "0" and
	    	// loads it through Categorie.get.
	    	new Categorie();
	    	this.selectCategorie("0");
	        break;
	    default:
	        ret=super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_categorie, menu);
		return true;
	}	
	/**
	 * Callback method from
	 * {@link CategorieListFragment.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(String id) {
		selectCategorie(id);
	}
	/**
	 * Both paths pass the same two arguments. mTwoPane tells the detail fragment whether it owns a
	 * whole activity and should finish it when editing ends.
	 */
	private void selectCategorie(String id){
		if (mTwoPane) {
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putString(CategorieDetailFragment.ARG_ITEM_ID, id);
			arguments.putBoolean(CategorieDetailFragment.ARG_TWOPANE, mTwoPane);
			CategorieDetailFragment fragment = new CategorieDetailFragment();
			fragment.setArguments(arguments);
			// replace detaches any previous detail fragment, which triggers its onDetach check for
			// unsaved edits.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.categorie_detail_container, fragment).commit();

		} else {
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, CategorieDetailActivity.class);
			detailIntent.putExtra(CategorieDetailFragment.ARG_ITEM_ID, id);
			detailIntent.putExtra(CategorieDetailFragment.ARG_TWOPANE, mTwoPane);
			startActivity(detailIntent);
		}
	}

}
