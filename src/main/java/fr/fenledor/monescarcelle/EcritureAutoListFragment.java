package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import fr.fenledor.monescarcelle.adapter.EcritureAutoAdapter;
import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresAutoTable;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.util.ArrayList;

/**
 * A list fragment representing a list of EcritureAutos. This fragment also
 * supports tablet devices by allowing list items to be given an 'activated'
 * state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class EcritureAutoListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private static final int LOADER_ECRITURESAUTO = 0;

	private Callbacks mCallbacks = sDummyCallbacks;
	private EcritureAutoAdapter mAdapter;
	private int mActivatedPosition = ListView.INVALID_POSITION;
	private AdapterView.AdapterContextMenuInfo info;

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
		 * Records the due occurrence of the scheduled entry with this id.
		 */
		public void saveEcheance(long id);
		/**
		 * Skips the due occurrence of the scheduled entry with this id.
		 */
		public void passeEcheance(long id);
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
		public void saveEcheance(long id) {
		}

		@Override
		public void passeEcheance(long id) {
		}
	};

	/**
	 * Mandatory constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public EcritureAutoListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new EcritureAutoAdapter(getActivity(), null);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(LOADER_ECRITURESAUTO, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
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

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		mCallbacks.onItemSelected(String.valueOf(mAdapter.getItemId(position)));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuinfo) {
		super.onCreateContextMenu(menu, v, menuinfo);
		menu.add(0, 1, 0, R.string.save);
		menu.add(0, 2, 0, R.string.passe_echeance);
		// Kept so onContextItemSelected can find the long-pressed row's position.
		info = (AdapterView.AdapterContextMenuInfo) menuinfo;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		long id = mAdapter.getItemId(info.position);
		switch (item.getItemId()) {
		case 1:
			mCallbacks.saveEcheance(id);
			return true;
		case 2:
			mCallbacks.passeEcheance(id);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loader, Bundle args) {
		return new CursorLoader(getActivity(), MonEscarcelleContentProvider.ECRITURESAUTO_URI,
				EcrituresAutoTable.getProjection(), null, null, "date_prochaine ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		ArrayList<Long> list = new ArrayList<Long>();
		if (cursor.moveToFirst()) {
			do {
				EcritureAuto ecritureAuto = EcritureAuto.Create(
						cursor.getLong(cursor.getColumnIndex("_id")),
						cursor.getLong(cursor.getColumnIndex("date_prochaine")),
						cursor.getDouble(cursor.getColumnIndex("montant")),
						cursor.getLong(cursor.getColumnIndex("id_compte1")),
						cursor.getLong(cursor.getColumnIndex("id_compte2")),
						cursor.getLong(cursor.getColumnIndex("id_categorie")),
						cursor.getInt(cursor.getColumnIndex("type")),
						cursor.getInt(cursor.getColumnIndex("periodicite")),
						cursor.getString(cursor.getColumnIndex("description")));
				list.add(ecritureAuto.getId());
			} while (cursor.moveToNext());
		}
		mAdapter.setList(list);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.setList(new ArrayList<Long>());
	}
}
