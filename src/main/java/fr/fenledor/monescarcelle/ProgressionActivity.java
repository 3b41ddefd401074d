/*
 * Shows one account's past balance in a PrevChart, using only its progression series. Each resume
 * restarts a single loader over the account's entries, and the finished cursor goes to
 * add_progression. A loader reset clears the chart's used timestamps.
 */
package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresTable;

import java.util.Calendar;

public class ProgressionActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String ARG_COMPTE_ID = "compte_id";

	private static final int LOADER_ECRITURES = 0;

	/**
	 * Account shown when the intent carries no ARG_COMPTE_ID.
	 */
	private long compte = 1;
	private PrevChart pc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_progression);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(ARG_COMPTE_ID)){
			compte = extras.getLong(ARG_COMPTE_ID);
		}
		pc = new PrevChart(this, compte);
		// Resets the chart's keys, balance and junction date before the first load.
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
		// Destroying before initLoader forces a new query on each resume instead of reusing the
		// cached cursor.
		getLoaderManager().destroyLoader(LOADER_ECRITURES);
		getLoaderManager().initLoader(LOADER_ECRITURES, null, this);
	}
	@Override
	public Loader<Cursor> onCreateLoader(int loader, Bundle args) {
		Calendar cal = Calendar.getInstance();
		// Window covers the last preferences_archives months (default 3), as in the entry list,
		// newest first as add_progression needs.
		int deb = -  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("preferences_archives", "3"));
		cal.add(Calendar.MONTH ,deb);
		switch(loader){
		case LOADER_ECRITURES :
			return new CursorLoader(this, 
					MonEscarcelleContentProvider.ECRITURES_URI,
					EcrituresTable.getProjection(),
					"(id_compte1=? OR id_compte2=?) AND date>=?",
					new String[] {String.valueOf(compte),String.valueOf(compte), String.valueOf(cal.getTimeInMillis())},
					"date DESC");
		}
		return null;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()){
		case LOADER_ECRITURES :
			// add_progression also adds the current balance at day to the forecast series, so here
			// that series only gets those end points.
			pc.add_progression(cursor);
			break;
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the used timestamps, balance and date are reset; the progression series is cleared
		// by the next add_progression.
		pc.init_cles();
	}
}
