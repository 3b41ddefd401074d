/*
 * Shows one account's balance history and forecast in a PrevChart. Each resume restarts two
 * loaders, one for past entries and one for scheduled entries. Each finished cursor goes to the
 * chart method that draws its series, and a loader reset clears the chart's used timestamps.
 */
package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresAutoTable;
import fr.fenledor.monescarcelle.database.EcrituresTable;

import java.util.Calendar;

public class PrevisionActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>{

	private static final int LOADER_ECRITURESAUTO = 1;
	private static final int LOADER_ECRITURES = 0;
	public static final String ARG_COMPTE_ID = "compte_id";
	/**
	 * Account shown when the starting intent carries no ARG_COMPTE_ID.
	 */
	private long compte = 1;
	private PrevChart pc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prevision);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(ARG_COMPTE_ID)){
			compte = extras.getLong(ARG_COMPTE_ID);
		}
		pc = new PrevChart(this, compte);
		// Resets the chart's keys, balance and junction date before any cursor arrives.
		pc.init_cles();
		LinearLayout layout = (LinearLayout) findViewById(R.id.graphLayout);
		layout.addView(pc.getChartView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	NavUtils.navigateUpFromSameTask(this);
            return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Destroying before initLoader forces a fresh query on every resume. Destroying a loader
		// that already delivered data calls onLoaderReset, which resets the chart's keys first.
		getLoaderManager().destroyLoader(LOADER_ECRITURES);
		getLoaderManager().initLoader(LOADER_ECRITURES, null, this);
		getLoaderManager().destroyLoader(LOADER_ECRITURESAUTO);
		getLoaderManager().initLoader(LOADER_ECRITURESAUTO, null, this);
	}
	@Override
	public Loader<Cursor> onCreateLoader(int loader, Bundle args) {
		Calendar cal = Calendar.getInstance();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		switch(loader){
		case LOADER_ECRITURES :
			// Past window covers the last preferences_debut days (default 10), newest first as
			// add_progression requires.
			int deb = - Integer.parseInt(preferences.getString("preferences_debut", "10"));
			cal.add(Calendar.DATE ,deb);
			return new CursorLoader(this, 
					MonEscarcelleContentProvider.ECRITURES_URI,
					EcrituresTable.getProjection(),
					"(id_compte1=? OR id_compte2=?) AND date>=?",
					new String[] {String.valueOf(compte),String.valueOf(compte), String.valueOf(cal.getTimeInMillis())},
					"date DESC");
		case LOADER_ECRITURESAUTO :
			// Scheduled entries due by now plus preferences_fin days (default 31), the same
			// horizon add_prevision uses to stop repeating them, oldest first.
			int fin = Integer.parseInt(preferences.getString("preferences_fin", "31"));
			cal.add(Calendar.DATE ,fin);
			return new CursorLoader(this, 
					MonEscarcelleContentProvider.ECRITURESAUTO_URI,
					EcrituresAutoTable.getProjection(),
					"(id_compte1=? OR id_compte2=?) AND date_prochaine<=?",
					new String[] {String.valueOf(compte),String.valueOf(compte), String.valueOf(cal.getTimeInMillis())},
					"date_prochaine ASC");
		}
		return null;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Loads may finish in either order, so add_progression may move the chart's junction date
		// after add_prevision has already started from it.
		switch (loader.getId()){
		case LOADER_ECRITURES :
			pc.add_progression(cursor);
			break;
		case LOADER_ECRITURESAUTO :
			pc.add_prevision(cursor);
			break;
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		pc.init_cles();
	}
}
