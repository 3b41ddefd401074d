/*
 * Draws two pie charts of spending over a period picked from the action bar dropdown. Choosing an
 * item restarts the loader, whose query keeps only entries dated after a cutoff that depends on
 * that item. When rows arrive, onLoadFinished sums the amounts per expense account into totaux and
 * per account and category into totaux_sc, then fills the first pie with one slice per account.
 * Tapping a slice fills the second pie from totaux_sc for that account. The chart views are
 * created in onResume, and onLoadFinished repaints them, so they must exist by the time data
 * arrives.
 */
package fr.fenledor.monescarcelle;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresTable;
import fr.fenledor.monescarcelle.dummy.Categorie;
import fr.fenledor.monescarcelle.dummy.Compte;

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
 * Affiche la répartition des dépenses par compte, puis par catégorie pour le compte choisi.
 *
 */
public class RepartitionActivity extends Activity implements
		ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * current dropdown position.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	/**
	 * Id of the only loader; onCreateLoader and onLoadFinished both switch on it.
	 */
	private static final int LOADER_ECRITURES = 0;

	/**
	 * Slices take colours by index modulo 11, so the 12th slice (index 11, 11 % 11 = 0) is green
	 * again.
	 */
	private static int[] COLORS = new int[] { Color.GREEN, Color.RED, Color.BLUE, 
		Color.GRAY,Color.YELLOW,Color.MAGENTA,Color.CYAN,Color.WHITE,Color.BLACK,
		Color.LTGRAY, Color.DKGRAY};


	/**
	 * Null until the first onResume builds it.
	 */
	private GraphicalView mChartView;
	private GraphicalView mChartView2;
	/**
	 * mSeries/mRenderer back the account pie; mSeries2/mRenderer2 back the category pie of the
	 * tapped account.
	 */
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private CategorySeries mSeries2 = new CategorySeries("");
	private DefaultRenderer mRenderer2 = new DefaultRenderer();

	/**
	 * Keyed by account description; the inner map goes from category id to summed amount, with id
	 * 0 shown as "aucune".
	 */
	private HashMap<String,HashMap<Long,Double>> totaux_sc=new HashMap<String,HashMap<Long,Double>>();
	/**
	 * Keyed by description, so two accounts with the same description share one slice.
	 */
	private HashMap<String,Double> totaux=new HashMap<String,Double>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repartition);

		final ActionBar actionBar = getActionBar();
		// Navigation par liste déroulante dans l'ActionBar
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Configuration de la liste déroulante
		final String[] liste = getResources().getStringArray(R.array.groupement_repartition);

		// The position chosen in this list is the index that onCreateLoader maps to a period.
		final ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
				actionBar.getThemedContext(), android.R.layout.simple_list_item_1,
				android.R.id.text1, liste);

		actionBar.setListNavigationCallbacks(mAdapter, this);

		//Graphique en camembert pour la répartition principale
		mRenderer.setLabelsTextSize(10);
		mRenderer.setMargins(new int[] { 10, 10, 10, 10 });
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false);
		// Only the main chart takes clicks; the category chart has no listener.
		mRenderer.setClickEnabled(true);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setChartTitle(getResources().getString(R.string.depenses));

		//Graphique en camembert pour la répartition propre à un groupe
		mRenderer2.setLabelsTextSize(10);
		mRenderer2.setMargins(new int[] { 10, 10, 10, 10 });
		mRenderer2.setShowLegend(false);
		mRenderer2.setPanEnabled(false);
		mRenderer2.setChartTitleTextSize(20);
		mRenderer2.setChartTitle(getResources().getString(R.string.categories));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null checks keep later onResume calls from adding a second chart to the layout.
		if (mChartView == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.graphLayout);
			mChartView = ChartFactory.getPieChartView(this, mSeries, mRenderer);
			mChartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Null when the touch falls outside every slice.
					SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
					if (seriesSelection != null) {
						mSeries2.clear();
						// The slice label is the account description, which is the key used in
						// totaux_sc.
						HashMap<Long,Double> sc=totaux_sc.get(mSeries.getCategory(seriesSelection.getPointIndex()));
						for (Map.Entry<Long, Double> entry : sc.entrySet()) {
							// Category id 0 gets the "aucune" string, and any other id gets that
							// category's description.
							mSeries2.add(entry.getKey()!=0?Categorie.get(entry.getKey()).getDescription():getResources().getString(R.string.aucune), entry.getValue());
							SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
							// Same colour cycle as the main chart, indexed by the slice just
							// added.
							renderer.setColor(COLORS[(mSeries2.getItemCount() - 1) % COLORS.length]);
							mRenderer2.addSeriesRenderer(renderer);
						}
						// Redraws the second chart so the new slices appear.
						mChartView2.repaint();
					} else {
						Toast.makeText(getApplicationContext(), "Il faut toucher un point !", Toast.LENGTH_SHORT).show();
					}
				}
			});
			layout.addView(mChartView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		if (mChartView2 == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.graphLayout2);
			mChartView2 = ChartFactory.getPieChartView(this, mSeries2, mRenderer2);
			layout.addView(mChartView2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the previously serialized current dropdown position.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Serialize the current dropdown position.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed; 
		switch(item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			consumed = true;
			break;
			//sinon on laisse la classe mère se démerder !
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	/**
	 * initLoader alone would hand back the existing loader and its old query, so destroying it
	 * first forces a new query for the new period.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		// Redémarrage du loader pour récupérer les écritures de la période sélectionnée
		getLoaderManager().destroyLoader(LOADER_ECRITURES);
		getLoaderManager().initLoader(LOADER_ECRITURES, null, this);
		// On indique que l'évènement a été traité
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		//Date des écritures minimum en fonction de la durée
		Calendar cal = Calendar.getInstance();
		//Durée en fonction de l'item sélectionné
		switch(getActionBar().getSelectedNavigationIndex()){
		// Index 0 goes back one month, 1 three months, 2 six months and 3 one year. Any other
		// index leaves cal at now, so only entries dated from now on match.
		case 0:				
			cal.add(Calendar.MONTH, -1); break;
		case 1: 
			cal.add(Calendar.MONTH, -3);  break;
		case 2: 
			cal.add(Calendar.MONTH, -6);  break;
		case 3: 
			cal.add(Calendar.YEAR, -1);  break;
		}

		//Choix du loader en fonction de ce que l'on va afficher
		switch (loaderId) {
		case LOADER_ECRITURES:
			// The cutoff is passed as epoch milliseconds, and rows come newest first.
			return new CursorLoader(this, MonEscarcelleContentProvider.ECRITURES_URI,
					EcrituresTable.getProjection(), "date>=?", new String[]{String.valueOf(cal.getTimeInMillis())}, "date DESC");
		}
		return null;
	}

	/**
	 * Adds an amount to one account/category pair, creating the account's inner map on first use.
	 */
	private void sc_add(String key, Long Categorie, Double Montant) {
		HashMap<Long,Double> sc=totaux_sc.get(key);
		if(sc==null){
			sc=new HashMap<Long,Double>();
			totaux_sc.put(key, sc);
		}
		// A category seen for the first time starts at 0, so 12.5 then 7.5 gives 20.0.
		Double tot=sc.get(Categorie)==null?0d:sc.get(Categorie);
		sc.put(Categorie, tot+Montant);
	}

	/**
	 * Same running sum as sc_add, but per account only.
	 */
	private void totaux_add(String key, Double Montant) {
		Double tot=totaux.get(key)==null?0d:totaux.get(key);
		totaux.put(key, tot+Montant);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		switch (loader.getId()) {
		case LOADER_ECRITURES:
			// A reload, after the entries changed, counts them again from zero.
			totaux.clear();
			totaux_sc.clear();
			mSeries.clear();
			//Remplissage des séries en fonction des catégories
			if(c.getCount()>0){
				c.moveToFirst();
				do{
					// Seules les écritures touchant un compte de type 100 sont comptabilisées
					if(Compte.get(c.getLong(c.getColumnIndex("id_compte1"))).getType()==Compte.DEPENSES){
						totaux_add(Compte.get(c.getLong(c.getColumnIndex("id_compte1"))).getDescription(), c.getDouble(c.getColumnIndex("montant")));
						sc_add(Compte.get(c.getLong(c.getColumnIndex("id_compte1"))).getDescription(),
								c.getLong(c.getColumnIndex("id_categorie")),
								c.getDouble(c.getColumnIndex("montant")));
					}
					else if(Compte.get(c.getLong(c.getColumnIndex("id_compte2"))).getType()==Compte.DEPENSES){
						// The amount is negated when the expense account is account 2: an entry of
						// 50 adds -50 to that account.
						totaux_add(Compte.get(c.getLong(c.getColumnIndex("id_compte2"))).getDescription(), -c.getDouble(c.getColumnIndex("montant")));
						sc_add(Compte.get(c.getLong(c.getColumnIndex("id_compte2"))).getDescription(),
								c.getLong(c.getColumnIndex("id_categorie")),
								-c.getDouble(c.getColumnIndex("montant")));
					}
				}while(c.moveToNext());

				//Remplissage du graphique principal
				for (Map.Entry<String, Double> entry : totaux.entrySet()) {
					// One slice per account, in HashMap iteration order, which is not stable
					// across reloads.
					mSeries.add(entry.getKey(), entry.getValue());
					SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
					renderer.setColor(COLORS[(mSeries.getItemCount() - 1) % COLORS.length]);
					mRenderer.addSeriesRenderer(renderer);
				}
				// Redraws the main pie with the rebuilt totals.
				mChartView.repaint();
				//Initialisation vide du graph de la répartition par catégories
				mSeries2.clear();
				// The category pie is emptied after a reload until a slice is tapped again.
				mChartView2.repaint();
			}				
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		//Clears des données des collections 
		totaux.clear();
		totaux_sc.clear();
		//Clears des dataseries
		mSeries.clear();
		mSeries2.clear();
	}

}
