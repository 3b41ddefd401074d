/*
 * Builds a two-series time chart of one account's balance: a past series rebuilt backwards from
 * the current balance over entries given newest first, and a forecast series projected forward
 * from scheduled entries up to a horizon set in preferences. Callers run init_cles, then pass
 * loader cursors to add_progression and add_prevision. Both methods share the running solde, the
 * junction date day and the set cles of timestamps already placed, so no two points get the same
 * instant. Touching a point shows its series, date and amount in a toast.
 */
package fr.fenledor.monescarcelle;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PrevChart {
	private Context ctx;
	private Compte compte;
	/**
	 * Timestamps already used as points in either series; check_date fills it, and only init_cles
	 * empties it.
	 */
	private HashSet<Long> cles = new HashSet<Long>();
	/**
	 * Junction of the two series: the time of creation or of the last init_cles, moved by
	 * add_progression past any entry dated later.
	 */
	private Date day = new Date();
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private GraphicalView mChartView;
	private XYSeriesRenderer renderer_prog;
	private TimeSeries time_prog;
	private XYSeriesRenderer renderer_prev;
	private TimeSeries time_prev;
	/**
	 * Running balance, restarted from the account's current balance by init_cles, add_progression
	 * and add_prevision.
	 */
	double solde = 0;
	public PrevChart(Context ctx, long compte){
		this.ctx = ctx;
		this.compte = Compte.get(compte , this.ctx);
		mRenderer.setAntialiasing(true);
		mRenderer.setLabelsTextSize(convertFromDp(50));
		// Margins are scaled by the density through scale().
		mRenderer.setMargins(new int[] { scale(5), scale(30), scale(15), scale(5) });
		mRenderer.setPointSize(convertFromDp(20));
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false);
		mRenderer.setShowGrid(true);
		mRenderer.setClickEnabled(true);
		
		renderer_prog = new XYSeriesRenderer();
		renderer_prog.setLineWidth(1f);
		renderer_prog.setPointStyle(PointStyle.DIAMOND);
		renderer_prog.setFillPoints(true);
		renderer_prog.setColor(Color.argb(255, 0, 128, 0));
		renderer_prog.setGradientEnabled(true);
		renderer_prog.setGradientStop(1.001, Color.argb(160, 255, 0, 0));
		renderer_prog.setGradientStart(1, Color.argb(160, 0, 255, 0));
		time_prog = new TimeSeries(this.ctx.getResources().getString(R.string.title_activity_progression));

		renderer_prev = new XYSeriesRenderer();
		renderer_prev.setLineWidth(1f);
		renderer_prev.setPointStyle(PointStyle.DIAMOND);
		renderer_prev.setFillPoints(true);
		renderer_prev.setColor(Color.argb(160, 0, 128, 0));
		renderer_prev.setGradientEnabled(true);
		renderer_prev.setGradientStop(1.001, Color.argb(80, 255, 0, 0));
		renderer_prev.setGradientStart(1, Color.argb(80, 0, 255, 0));
		time_prev = new TimeSeries(this.ctx.getResources().getString(R.string.title_activity_prevision));

		// Series and renderers are added in the same order, so index 0 is progression and 1 is
		// prevision in both; the click handler finds a point's title through that index.
		mDataset.addSeries(time_prog);
		mRenderer.addSeriesRenderer(renderer_prog);
		mDataset.addSeries(time_prev);
		mRenderer.addSeriesRenderer(renderer_prev);
		
		mChartView = MyTimeChart.createView(this.ctx, mDataset, mRenderer, "dd/MM/yyyy");
		mChartView.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
			     SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
			     DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
			     NumberFormat nf = NumberFormat.getCurrencyInstance();
			     // getCurrentSeriesAndPoint gives null when the touch is not on a point, so only a
			     // hint is shown.
			     if (seriesSelection == null) {
			        Toast.makeText(PrevChart.this.ctx.getApplicationContext(), "Il faut toucher un point !", Toast.LENGTH_SHORT).show();
			      } else {
			        // x is the point's time in milliseconds, shown as a medium date; y is the
			        // balance, shown in the default locale's currency.
			        double y = seriesSelection.getValue();
			        double x = seriesSelection.getXValue();
			        		 
			        Toast.makeText(PrevChart.this.ctx.getApplicationContext(),
			        		String.format(PrevChart.this.ctx.getResources().getString(R.string.prevchart_toast), mDataset.getSeriesAt(seriesSelection.getSeriesIndex()).getTitle(),
			        				df.format(new Date((long)x)), nf.format(y)), Toast.LENGTH_LONG).show();
			      }
			    }
			  });
	}
	public GraphicalView getChartView(){
		return mChartView;
	}
	/**
     * Converts dp to pixels: the value times the screen density, plus half a unit.
     *
     * @param input The value to convert.
     * @return The converted value.
     */
    public float convertFromDp(int input) {
           // For example, 50 at density 2 gives 100.5.
           final float scale = this.ctx.getResources().getDisplayMetrics().density;
           return ((float) input * scale) + 0.5f;
    }
    public int scale(int input){
    // The density stays fractional: 30 at density 1.5 gives 45.
    float scale = ctx.getResources().getDisplayMetrics().density;
    	return (int) (input * scale);
    }
    /**
     * Must run before data arrives: it empties the used keys, resets the running balance and sets
     * day to now.
     */
    public void init_cles(){
    	cles.clear();
    	solde = compte.getSolde();
    	day = new Date();
    }
	public void add_progression(Cursor cursor){
		// Only the progression series is rebuilt here. The cursor must come newest first, since
		// each step walks one entry back in time.
		time_prog.clear();
		double solde_day = compte.getSolde();
		solde = compte.getSolde();
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				Ecriture ecriture = Ecriture.Create(
						cursor.getLong(cursor.getColumnIndex("_id")),
						check_date(cursor.getLong(cursor.getColumnIndex("date"))), 
						cursor.getDouble(cursor.getColumnIndex("montant")),
						cursor.getLong(cursor.getColumnIndex("id_compte1")),
						cursor.getLong(cursor.getColumnIndex("id_compte2")), 
						cursor.getLong(cursor.getColumnIndex("id_categorie")), 
						cursor.getInt(cursor.getColumnIndex("type")), 
						cursor.getString(cursor.getColumnIndex("description")),
						cursor.getInt(cursor.getColumnIndex("pointee")));
				// Each entry gets the balance just after it, and then its amount for this account
				// is taken off to give the balance before it. With a balance of 100 and a newest
				// amount of 20, the point is 100 and the next older entry starts from 80.
				ecriture.setSolde(compte.getId(), solde);
				// An entry later than day would fall after the junction, so day moves to one
				// second past it, kept unique, and the forecast starts after every past point.
				if(ecriture.getDate().after(day))
					day = new Date(check_date(ecriture.getDate().getTime()+1000));
				time_prog.add(ecriture.getDate(), solde);
				solde -= ecriture.getMontant(compte.getId());
			}while(cursor.moveToNext());
		}
		// The current balance at day closes the past series and opens the forecast one, joining
		// the two lines.
		time_prog.add(day, solde_day);
		time_prev.add(day, solde_day);
		mChartView.repaint();
	}
	public void add_prevision(Cursor cursor){
		this.solde = compte.getSolde();
		// A reload replaces the projection, from the point that it shares with progression.
		time_prev.clear();
		time_prev.add(day, this.solde);
		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		TreeMap<Long, Double[]> montants = new TreeMap<Long, Double[]>();
		// Horizon is now plus preferences_fin days (default 31); a non-numeric value makes
		// parseInt throw.
		int fin = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(ctx).getString("preferences_fin", "31"));
		cal.add(Calendar.DATE ,fin);
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			do{
				// Amounts keep their sign when this account is id_compte1 and are negated
				// otherwise. Each is keyed by a unique next date, so two entries due at the same
				// time do not overwrite each other.
				if(cursor.getLong(cursor.getColumnIndex("id_compte1"))==compte.getId()){
					montants.put(check_date(cursor.getLong(cursor.getColumnIndex("date_prochaine"))),
							new Double[]{cursor.getDouble(cursor.getColumnIndex("montant")),
								(double) cursor.getInt(cursor.getColumnIndex("periodicite"))});
				}else{
					montants.put(check_date(cursor.getLong(cursor.getColumnIndex("date_prochaine"))),
							new Double[]{0-cursor.getDouble(cursor.getColumnIndex("montant")),
								(double) cursor.getInt(cursor.getColumnIndex("periodicite"))});
				}
			}while(cursor.moveToNext());
			// Each row added one entry, so the first poll always finds one. Entries come out in
			// date order, and each adds its amount to the running balance.
			do{
				Map.Entry<Long, Double[]> entry = montants.pollFirstEntry();
				this.solde += entry.getValue()[0];
				// Each key was made unique by check_date when queued, so entries due at the same
				// time all count. cal2 then becomes the base date for the next occurrence.
				cal2.setTimeInMillis(entry.getKey());
				time_prev.add(cal2.getTime(), solde);
				// periodicite: weekly, monthly, quarterly, half-yearly, yearly
				switch(entry.getValue()[1].intValue()){
				case EcritureAuto.HEBDOMADAIRE:
					cal2.add(Calendar.DATE, 7);
					break;
				case EcritureAuto.MENSUEL:
					cal2.add(Calendar.MONTH, 1);
					break;
				case EcritureAuto.TRIMESTRIEL:
					cal2.add(Calendar.MONTH, 3);
					break;
				case EcritureAuto.SEMESTRIEL:
					cal2.add(Calendar.MONTH, 6);
					break;
				case EcritureAuto.ANNUEL:
					cal2.add(Calendar.YEAR, 1);
					break;
					
				}
				// A next occurrence is queued only while it is before the horizon, which ends the
				// loop. With 500 and a weekly -100 due in 5 days, points fall on days 5, 12, 19
				// and 26 at 400, 300, 200 and 100; day 33 is past the default 31.
				if( cal2.before(cal)){
					montants.put(check_date(cal2.getTimeInMillis()), entry.getValue());
				}
			}while(!montants.isEmpty());
		}
		mChartView.repaint();
	}
	// Returns a date not yet used as a key, shifting by one millisecond if needed
	private long check_date(long date){
		long ret = date;
		if(cles.contains(date)){
			ret = check_date(date+1);
		}
		cles.add(ret); 
		return ret;
	}
	public void toBitmap(Bitmap bitmap){
		// Canvas needs a mutable bitmap; the chart is drawn at the view's current size.
		Canvas canvas = new Canvas(bitmap);
		mChartView.draw(canvas);
	}
}
