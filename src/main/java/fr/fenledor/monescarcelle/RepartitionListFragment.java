package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresTable;
import fr.fenledor.monescarcelle.object.Compte;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Shows, as a pie chart, the totals of entries touching accounts of type 100 since a start date
 * picked from the action bar navigation. Tapping a slice passes that account's id to the host
 * activity.
 */
public class RepartitionListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_ECRITURES = 0;

	/*
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/*
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/*
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(String id);
	}

	/*
	 * CategorySeries
	 */
	private CategorySeries mSeries = new CategorySeries("");

	private DefaultRenderer mRenderer = new DefaultRenderer();

	private GraphicalView mChartView;

	/**
	 * Running total per account description. Accounts sharing a description are summed into a
	 * single slice.
	 */
	private HashMap<String, Double> totaux = new HashMap<String, Double>();

	/**
	 * Maps a description back to an account id for click handling. With duplicate descriptions,
	 * the last id seen wins.
	 */
	private HashMap<String, Long> cat = new HashMap<String, Long>();

	/**
	 * Slice colours cycle through this table, so the 12th slice is green again.
	 */
	private static int[] COLORS = new int[] { Color.GREEN, Color.RED,
			Color.BLUE, Color.GRAY, Color.YELLOW, Color.MAGENTA, Color.CYAN,
			Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY };

	/*
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/*
	 * The current activated item position.
	 */
	private int mActivatedPosition = GridView.INVALID_POSITION;

	/*
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/*
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public RepartitionListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_repartition, container,
				false);

		mRenderer.setLabelsTextSize(convertFromDp(50));
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false);
		mRenderer.setClickEnabled(true);
		mRenderer.setDisplayValues(true);

		return v;
	}

	/**
	 * Scales a size by the device display density: dp * density + 0.5.
	 * 
	 * @param dp
	 *            The size to scale
	 * @return The scaled size as a float
	 */
	public float convertFromDp(int dp) {
		float scale = this.getActivity().getResources().getDisplayMetrics().density;
		// Example: with density 2, convertFromDp(50) gives 50 * 2 + 0.5 = 100.5.
		return ((((float) dp) * scale) + 0.5f);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}

		// insert the chart into main layout
		if (mChartView == null) {
			// The chart view is built only while mChartView is null. The click listener reads
			// mSeries and cat when tapped, so it always sees the latest load.
			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.graphLayout);
			mChartView = ChartFactory.getPieChartView(this.getActivity(),
					mSeries, mRenderer);
			mChartView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SeriesSelection seriesSelection = mChartView
							.getCurrentSeriesAndPoint();

					if (seriesSelection == null) {
						Toast.makeText(getActivity(), "Il faut toucher un point !",
								Toast.LENGTH_SHORT).show();
					} else {
						// Slice index gives the category label, which is the description key in
						// cat, which gives the account id.
						onListItemClick(cat.get(mSeries.getCategory(seriesSelection.getPointIndex())));
					}
				}
			});
			layout.addView(mChartView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			// Thrown when attaching to an activity that does not implement Callbacks.
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	public void onListItemClick(long id) {
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		mCallbacks.onItemSelected(String.valueOf(id));

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The position is saved only when one has been set.
		if (mActivatedPosition != GridView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	private void setActivatedPosition(int position) {
		mActivatedPosition = position;
	}

	/*
	 * fonctions liées au loader
	 */
	public void init_loader() {
		// Destroying the loader first forces onCreateLoader to run again, so the query uses the
		// period currently selected. initLoader alone would reuse the existing loader.
		getLoaderManager().destroyLoader(LOADER_ECRITURES);
		getLoaderManager().initLoader(LOADER_ECRITURES, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Calendar cal = Calendar.getInstance();

		// Indexes 0 to 3 go back 1, 3 or 6 months, or 1 year, from now. Any other index keeps the
		// current time as the lower bound.
		switch (getActivity().getActionBar().getSelectedNavigationIndex()) {
		case 0:
			// 1 mois
			cal.add(Calendar.MONTH, -1);
			break;
		case 1:
			// 3 mois
			cal.add(Calendar.MONTH, -3);
			break;
		case 2:
			// 6 mois
			cal.add(Calendar.MONTH, -6);
			break;
		case 3:
			// 1 an
			cal.add(Calendar.YEAR, -1);
			break;
		}

		CursorLoader cursorLoader = null;
		switch (id) {

		case LOADER_ECRITURES:
			Uri baseUri = MonEscarcelleContentProvider.ECRITURES_URI;
			// The date column is compared with the start time in milliseconds, passed as a string
			// argument.
			String selection = "date>=?";
			cursorLoader = new CursorLoader(getActivity(), baseUri,
					EcrituresTable.getProjection(), selection, new String[] {
							String.valueOf(cal.getTimeInMillis()) }, null);
			break;
		}

		// Returns null for any id other than LOADER_ECRITURES.
		return cursorLoader;
	}

	private void totaux_add(String key, Double Montant) {
		// A missing key starts at 0. Example: adding 500 and then -200 under one key leaves 300.
		Double tot = 0d;
		if (totaux.get(key) != null) {
			tot = totaux.get(key);
		}
		totaux.put(key, (tot + Montant));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
		case LOADER_ECRITURES:
			// A reload, after the entries changed, counts them again from zero.
			totaux.clear();
			mSeries.clear();
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					// The entry counts for id_compte1 with +montant when that account is type 100,
					// otherwise for id_compte2 with -montant. When both are type 100, only
					// id_compte1 counts. When neither is, the entry is skipped.
					if (Compte.get(
							c.getLong(c.getColumnIndex("id_compte1"))).getType() == Compte.DEPENSES) {
						cat.put(
								Compte.get(
										c.getLong(c
												.getColumnIndex("id_compte1")))
										.getDescription(),
								c.getLong(c
										.getColumnIndex("id_compte1")));
						totaux_add(Compte.get(
								c.getLong(c
										.getColumnIndex("id_compte1")))
								.getDescription(), c.getDouble(c
								.getColumnIndex("montant")));
					} else if (Compte.get(
							c.getLong(c.getColumnIndex("id_compte2"))).getType() == Compte.DEPENSES) {
						cat.put(
								Compte.get(
										c.getLong(c
												.getColumnIndex("id_compte2")))
										.getDescription(),
								c.getLong(c
										.getColumnIndex("id_compte2")));
						totaux_add(Compte.get(
								c.getLong(c
										.getColumnIndex("id_compte2")))
								.getDescription(), -c.getDouble(c
								.getColumnIndex("montant")));
					}
				} while (c.moveToNext());

				// Slice order follows HashMap iteration. Each colour is picked from the slice's
				// position just after it is added, so the first slice takes COLORS[0].
				for (Map.Entry<String, Double> entry : totaux.entrySet()) {
					mSeries.add(entry.getKey(), entry.getValue());
					SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
					renderer.setColor(COLORS[(mSeries.getItemCount() - 1)
							% COLORS.length]);
					mRenderer.addSeriesRenderer(renderer);
				}
				mChartView.repaint();

			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Empties the totals and the chart series when the loader's data is released.
		totaux.clear();
		mSeries.clear();
	}

}
