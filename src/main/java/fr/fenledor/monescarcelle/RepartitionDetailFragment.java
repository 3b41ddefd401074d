/*
 * Draws a pie chart of one account's entries, summed by category over a recent period. onCreate
 * reads the account id and period index from the arguments, and onViewCreated puts a chart view
 * into the layout and restarts the loader. onCreateLoader then queries the entries dated from the
 * period start where the account is on either side. onLoadFinished sums the amounts per category
 * label into totaux and rebuilds mSeries. The chart view shares mSeries and mRenderer, so those
 * changes appear when it repaints.
 */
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
import android.widget.LinearLayout;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresTable;
import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class RepartitionDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>   {

	public static String ARG_ITEM_ID = "arg_item_id";
	public static String ARG_PERIOD = "arg_period";
	/**
	 * This is the account id parsed from ARG_ITEM_ID, and it stays 0 when that argument is absent.
	 */
	private long compte;
	private GraphicalView mChartView;

	private CategorySeries mSeries = new CategorySeries("");

	private DefaultRenderer mRenderer = new DefaultRenderer();

	/**
	 * Totals are keyed by category description, not id, so two categories with the same
	 * description share one slice.
	 */
	private HashMap<String, Double> totaux = new HashMap<String, Double>();
	private static final int LOADER_ECRITURES = 0x00;
	/**
	 * The period index maps 0 to one month, 1 to three months, 2 to six months and 3 to one year.
	 * Any other value leaves the cutoff at the current time.
	 */
	private int period =0;


	/**
	 * Slice colours cycle through these 11 entries, so the 12th slice gets index 11 % 11 = 0 and
	 * is green again.
	 */
	private static int[] COLORS = new int[] { Color.GREEN, Color.RED, Color.BLUE, Color.GRAY, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.WHITE, Color.BLACK, Color.LTGRAY, Color.DKGRAY};
	public RepartitionDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// The id arrives as a string, and a non-numeric value makes Long.valueOf throw
			// NumberFormatException.
			compte = Long.valueOf(getArguments().getString(ARG_ITEM_ID));
			getActivity().setTitle(Compte.get(compte).getDescription());
		}
		if (getArguments().containsKey(ARG_PERIOD)) {
			period = Integer.valueOf(getArguments().getString(ARG_PERIOD));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_repartition_detail, container, false);
		
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false);
		mRenderer.setDisplayValues(true);
		mRenderer.setLabelsTextSize(convertFromDp(50));
		
		return rootView;
	}

	public float convertFromDp(int input){
		final float scale = this.getActivity().getResources().getDisplayMetrics().density;
		// Multiplies by the screen density and adds 0.5; with density 1.5, an input of 50 gives
		// 75.5, kept as a float.
		return ((input * scale) + 0.5f);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The chart view is created once per fragment instance and is bound to mSeries and
		// mRenderer, so later edits to those show on repaint.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.graphLayout);

			mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);

			layout.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		init_loader();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void init_loader() {
		// Destroying first makes initLoader build a new loader through onCreateLoader, instead of
		// reconnecting to an existing one with its old cursor.
		getLoaderManager().destroyLoader(LOADER_ECRITURES);
		getLoaderManager().initLoader(LOADER_ECRITURES, null, this);
	}



	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		Uri baseUri;
		CursorLoader cursorLoader = null;
		String selection = "";
		// The cutoff is measured back from the moment the loader is created; for example, period 3
		// gives the same instant one year earlier.
		Calendar workDay = Calendar.getInstance();
		switch (period) {
		case 0 :
			workDay.add(Calendar.MONTH, -1);
			break;
		case 1 :
			workDay.add(Calendar.MONTH, -3);
			break;
		case 2 :
			workDay.add(Calendar.MONTH, -6);
			break;
		case 3 :
			workDay.add(Calendar.YEAR, -1);
			break;
		}
		switch (id) {
		case LOADER_ECRITURES:
			baseUri = MonEscarcelleContentProvider.ECRITURES_URI;
			// The account id is bound twice, so entries where the account is either the first or
			// the second account are both returned.
			selection = "date>=? AND (id_compte1=? OR id_compte2=?)";
			cursorLoader = new CursorLoader(getActivity(), baseUri,
					EcrituresTable.getProjection(), selection, new String[] {String.valueOf(workDay.getTimeInMillis()),String.valueOf(compte), String.valueOf(compte)},
					null);
			break;
		default:
			break;
		}
		return cursorLoader;
	}

	/**
	 * A category id of 0 falls under the label "Aucune". A missing key counts from 0, so the first
	 * amount for a label is stored as is.
	 */
	private void totaux_add(long id, Double Montant) {
		String libelle = "Aucune";
		if (id != 0) {
			libelle = Categorie.get(id).getDescription();
		}		
		Double tot = (totaux.get(libelle)!=null?totaux.get(libelle):0d);
		totaux.put(libelle, tot+Montant);		
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case LOADER_ECRITURES:
			// A reload, after the entries changed, counts them again from zero.
			totaux.clear();
			mSeries.clear();
			if (data.getCount() > 0) {
				data.moveToFirst();
				do {
					// Amounts where the account is id_compte1 add as they are, and the others are
					// negated; for example, 30 with the account as id_compte2 adds -30.
					if (data.getLong(data.getColumnIndex("id_compte1")) == compte) {
						totaux_add(data.getLong(data.getColumnIndex("id_categorie")),data.getDouble(data.getColumnIndex("montant")));
					} else {
						totaux_add(data.getLong(data.getColumnIndex("id_categorie")),-data.getDouble(data.getColumnIndex("montant")));					
					}
				} while (data.moveToNext());
				// There is one slice per label, in HashMap iteration order, so slice order and
				// colours can change between reloads.
				for (Map.Entry<String, Double> entry : totaux.entrySet()) {
					mSeries.add(entry.getKey(), entry.getValue());
					SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
					// getItemCount() - 1 is the index of the slice just added, which picks its
					// colour from the cycle.
					renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
					mRenderer.addSeriesRenderer(renderer);
					mChartView.repaint();
				}
			}
				break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Both the totals and the series are emptied when the cursor goes away, so the chart keeps
		// no data from it.
		totaux.clear();
		mSeries.clear();
	}



}
