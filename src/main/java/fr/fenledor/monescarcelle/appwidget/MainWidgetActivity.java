/*
 * Draws a chart of one account into each instance of the home-screen widget and wires two tap
 * targets on it. onUpdate, and onReceive when it gets the INTENT_UPDATE action, load the account
 * id from default shared preferences and the screen's smaller side into static fields, then call
 * updateAppWidget for each widget id. updateAppWidget builds the RemoteViews, makes a new
 * PrevChart, lets load_data feed it past entries and scheduled future entries from the content
 * provider, and renders it into a bitmap. These methods share the static fields compte, dim and
 * pc, so compte and dim must be set before updateAppWidget, and pc before load_data.
 */
package fr.fenledor.monescarcelle.appwidget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import fr.fenledor.monescarcelle.EcritureDetailActivity;
import fr.fenledor.monescarcelle.EcritureListActivity;
import fr.fenledor.monescarcelle.PrevChart;
import fr.fenledor.monescarcelle.R;
import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresAutoTable;
import fr.fenledor.monescarcelle.database.EcrituresTable;

import java.util.Calendar;

/**
 * Implementation of App Widget functionality.
 */
public class MainWidgetActivity extends AppWidgetProvider {

	/**
	 * Custom broadcast action: onReceive redraws the widgets only for this action, after the base
	 * class has handled the standard widget actions.
	 */
	public static final String INTENT_UPDATE = "fr.fenledor.monescarcelle.update";
	/**
	 * Account id parsed from the "preferences_compte" preference, default "1"; a non-numeric
	 * stored value makes Long.parseLong throw.
	 */
	private static long compte;
	private static PrevChart pc;
	/**
	 * Set in onUpdate and onReceive, and must be non-zero before updateAppWidget runs, since
	 * createBitmap rejects a zero size.
	 */
	private static int dim;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// Smaller screen side, e.g. 1080 for a 1080x1920 display; it becomes the bitmap height.
		dim = metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels
				: metrics.widthPixels;

		// Starting the service is skipped when a running service already has that exact class
		// name.
		if (!isServiceRunning(context)) {
			Intent amonService = new Intent(
					"fr.fenledor.monescarcelle.MonEscarcelleService.ACTION");
			context.startService(amonService);
		}

		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(context);
		compte = Long.parseLong(SP.getString("preferences_compte", "1"));

		// There may be multiple widgets active, so update all of them
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			updateAppWidget(context, appWidgetId);
		}
	}

	private boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo serviceInfo : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("fr.fenledor.monescarcelle.MonEscarcelleService".equals(
					serviceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);
		if (INTENT_UPDATE.equals(intent.getAction())) {
			SharedPreferences SP = PreferenceManager
					.getDefaultSharedPreferences(context);
			compte = Long.parseLong(SP.getString("preferences_compte", "1"));
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			dim = Math.min(metrics.heightPixels, metrics.widthPixels);

			// There may be multiple widgets active, so update all of them
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisWidget = new ComponentName(context,
					MainWidgetActivity.class);
			// The broadcast carries no widget ids, so every id bound to this provider is fetched;
			// with no widget placed, the loop does nothing.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			final int N = appWidgetIds.length;
			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];
				updateAppWidget(context, appWidgetId);
			}
		}
	}

	static void updateAppWidget(Context context, int appWidgetId) {

		// Get the layout for the App Widget and attach an on-click listener
		// to the button
		Intent maIntent = new Intent(context, EcritureDetailActivity.class);
		maIntent.putExtra("item_id", 0);
		maIntent.putExtra("compte_id", compte);
		maIntent.putExtra("twopane", false);
		// The widget id as request code keeps each widget's PendingIntent separate, and
		// FLAG_CANCEL_CURRENT replaces an earlier one so the extras hold the current compte.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				appWidgetId, maIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.main_widget);
		views.setOnClickPendingIntent(R.id.button_new_ecriture, pendingIntent);

		maIntent = new Intent(context, EcritureListActivity.class);

		pendingIntent = PendingIntent.getActivity(context, appWidgetId,
				maIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		views.setOnClickPendingIntent(R.id.graph, pendingIntent);

		// A new chart for the current compte is filled by load_data, then init_cles and toBitmap
		// run on it in that order.
		pc = new PrevChart(context, compte);
		load_data(context);

		pc.init_cles();
		// Width is four thirds of dim with integer division: dim 1080 gives a 1440x1080 ARGB_8888
		// bitmap.
		Bitmap lBitmap = Bitmap.createBitmap(dim * 4 / 3, dim,
				Bitmap.Config.ARGB_8888);
		pc.toBitmap(lBitmap);
		views.setImageViewBitmap(R.id.graph, lBitmap);

		// Instruct the widget manager to update the widget
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId,
				views);
	}

	static void load_data(Context context) {

		Cursor cur;
		String selection;
		Calendar cal = Calendar.getInstance();
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Start of the past window is "preferences_debut" days back, default 10, at the current
		// time of day.
		int deb = -Integer.parseInt(SP.getString("preferences_debut", "10"));
		cal.add(Calendar.DAY_OF_MONTH, deb);

		{// progression

			Uri baseUri = MonEscarcelleContentProvider.ECRITURES_URI;
			// Entries where the account is on either side, dated at or after the cutoff in
			// milliseconds, newest first.
			selection = "(id_compte1=? OR id_compte2=?) AND date>=?";

			cur = context.getContentResolver().query(baseUri,
					EcrituresTable.getProjection(), selection,
					new String[] { String.valueOf(compte),
							String.valueOf(compte),
							String.valueOf(cal.getTimeInMillis()) },
					"date DESC");
			pc.add_progression(cur);
			// The cursor is closed as soon as add_progression returns, so the chart has to read it
			// during that call.
			cur.close();
		}
		int fin = Integer.parseInt(SP.getString("preferences_fin", "31"));
		cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, fin);

		{// prévision
			Uri baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
			// Scheduled entries for the account whose next date is on or before the horizon
			// ("preferences_fin" days ahead, default 31), earliest first.
			selection = "(id_compte1=? OR id_compte2=?) AND date_prochaine<=?";

			cur = context.getContentResolver().query(
					baseUri,
					EcrituresAutoTable.getProjection(),
					selection,
					new String[] { String.valueOf(compte),
							String.valueOf(compte),
							String.valueOf(cal.getTimeInMillis()) },
					"date_prochaine ASC");
			pc.add_prevision(cur);
			cur.close();
		}

	}
}
