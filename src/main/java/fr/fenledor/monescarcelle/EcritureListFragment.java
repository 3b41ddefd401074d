package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.fenledor.monescarcelle.adapter.EcritureAdapter;
import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.DatabaseHelper;
import fr.fenledor.monescarcelle.database.EcrituresTable;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A list fragment representing a list of Ecritures. This fragment also
 * supports tablet devices by allowing list items to be given an 'activated'
 * state upon selection. This helps indicate which item is currently being
 * viewed.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class EcritureListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position. Only used on tablets.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private static final String TAG = "EcritureListFragment";
	private static final String STATE_COMPTE_ID = "compte_id";
	/**
	 * Starts as the no-op callbacks so calls made before onAttach or after onDetach reach no
	 * activity.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	private Compte compte;
	private EcritureAdapter mAdapter;
	/**
	 * INVALID_POSITION means no row is activated. It also decides whether onSaveInstanceState
	 * stores the account id.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;
	private AdapterView.AdapterContextMenuInfo info;

	/**
	 * Loader id. It must match the case labels in onCreateLoader, onLoadFinished and
	 * onLoaderReset.
	 */
	private final int LOADER_ECRITURES = 0;
	
	
	/**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(String id);
        /**
         * Receives the adapter item id of the row chosen from the context menu.
         */
        public void pointee(Long id);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }

		@Override
		public void pointee(Long id) {

		}
    };

    /**
     * Mandatory constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EcritureListFragment() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
        	setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        	// The account id is saved only together with an activated position. Without one, no
        	// list is reloaded here and compte stays as refresh last left it.
        	refresh(savedInstanceState.getLong(STATE_COMPTE_ID));
        }
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());

    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	/**
	 * Switches the list to another account. The adapter starts with a null cursor; the rows arrive
	 * later through setList in onLoadFinished.
	 */
	public void refresh(long id){
		compte = Compte.get(id);
		mAdapter = new EcritureAdapter(getActivity(),null, compte.getId());
		setListAdapter(mAdapter);		
		// initLoader reuses an existing loader with the same id. Destroying it first forces a new
		// query with the new compte.
		getLoaderManager().destroyLoader(LOADER_ECRITURES);
		getLoaderManager().initLoader(LOADER_ECRITURES, null, this);
	}
	@Override
	public void onDetach() {

		// Exports the database every time the fragment detaches. An IOException is only printed,
		// and detaching carries on.
		DatabaseHelper db = new DatabaseHelper(getActivity());
		try {
			if(db.exportDatabase()){
				Log.d("Database", "Sauvegarde DB OK");
			}
			else{
				Log.d("Database", "Echec Sauvegarde DB");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDetach();

		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		//id is list position
		//this id is really the id
		mCallbacks.onItemSelected(String.valueOf(mAdapter.getItemId(position)));
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuinfo) {
	  super.onCreateContextMenu(menu, v, menuinfo);
	  menu.add(0, 1, 0, R.string.pointee);
	  // Kept so onContextItemSelected can find the long-pressed row's position.
	  info = (AdapterView.AdapterContextMenuInfo)menuinfo;
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every context item leads to pointee. Only item 1 is added in onCreateContextMenu.
		mCallbacks.pointee(mAdapter.getItemId(info.position));
		mAdapter.notifyDataSetChanged();
	    return super.onContextItemSelected(item);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
			// compte must be set whenever a position is activated, or this line cannot read its
			// id.
			outState.putLong(STATE_COMPTE_ID, compte.getId());
		}
	}
	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// Clearing unchecks the previously activated row, since position is INVALID_POSITION
			// here.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
	@Override
	public Loader<Cursor> onCreateLoader(int loader, Bundle args) {
		Calendar cal = Calendar.getInstance();
		// The preference is a string of months, default "3", negated to go back in time. With "3",
		// only rows dated within the last three months are loaded. A non-numeric value makes
		// parseInt throw.
		int deb = -  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("preferences_archives", "3"));
		cal.add(Calendar.MONTH ,deb);
		switch(loader){
		case LOADER_ECRITURES :
			// The account may be either side of a transfer. Newest first is required by the
			// running balance in onLoadFinished.
			return new CursorLoader(getActivity(), 
					MonEscarcelleContentProvider.ECRITURES_URI,
					EcrituresTable.getProjection(),
					"(id_compte1=? OR id_compte2=?) AND date>=?",
					new String[] {String.valueOf(compte.getId()),String.valueOf(compte.getId()), String.valueOf(cal.getTimeInMillis())},
					"date DESC");
		}
		return null;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()){
		case LOADER_ECRITURES :
			ArrayList<Long> list = new ArrayList<Long>();
			// Walks back from the current balance. Each row gets the balance after it, then its
			// amount is removed. Example: balance 100, newest row +20 shows 100 and the next older
			// row shows 80.
			double solde = compte.getSolde();
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				do{
					Ecriture ecriture = Ecriture.Create(
							cursor.getLong(cursor.getColumnIndex("_id")),
							cursor.getLong(cursor.getColumnIndex("date")), 
							cursor.getDouble(cursor.getColumnIndex("montant")),
							cursor.getLong(cursor.getColumnIndex("id_compte1")),
							cursor.getLong(cursor.getColumnIndex("id_compte2")), 
							cursor.getLong(cursor.getColumnIndex("id_categorie")), 
							cursor.getInt(cursor.getColumnIndex("type")), 
							cursor.getString(cursor.getColumnIndex("description")),
							cursor.getInt(cursor.getColumnIndex("pointee")));
					ecriture.setSolde(compte.getId(), solde);
					solde -= ecriture.getMontant(compte.getId());
					list.add(ecriture.getId());
				} while(cursor.moveToNext());
			}
			// Ids are passed in the same newest-first order as the cursor; an empty cursor empties
			// the list.
			mAdapter.setList(list);
			break;
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()){
		case LOADER_ECRITURES :
			mAdapter.setList(new ArrayList<Long>());
			break;
		}
	}

}
