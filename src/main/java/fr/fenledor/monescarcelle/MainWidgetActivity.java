/*
 * Home-screen widget that draws a balance chart for one account and offers a button to enter a new
 * transaction. onUpdate, and onReceive on the custom update action, both read the chosen account
 * from preferences into a static field. They then redraw every widget instance through
 * updateAppWidget. That method builds a fresh chart, fills it through load_data with past and
 * upcoming entries, and renders it into a bitmap sent to the widget with the click intent.
 */
package fr.fenledor.monescarcelle;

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
import android.widget.RemoteViews;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.EcrituresAutoTable;
import fr.fenledor.monescarcelle.database.EcrituresTable;

import java.util.Calendar;

public class MainWidgetActivity  extends AppWidgetProvider {
    /**
     * Broadcast action that makes onReceive redraw all instances with the current preferences.
     */
    public static final String INTENT_UPDATE = "fr.fenledor.monescarcelle.update";
    /**
     * This field is static and shared with updateAppWidget. onUpdate and onReceive read it from
     * the preferences before they redraw.
     */
    private static long compte;
    /**
     * Chart shared by updateAppWidget and load_data. It is replaced on each redraw, so load_data
     * must run only after it is created.
     */
    private static PrevChart pc;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The service is started through its action string, and only when the running-services
        // list does not already contain it.
        if (!isServiceRunning(context)) {
            Intent i = new Intent("fr.fenledor.monescarcelle.MonEscarcelleService.ACTION");
            context.startService(i);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The account id is stored as a string preference; when none is set, account 1 is used.
        compte = Long.parseLong(preferences.getString("preferences_compte","1"));

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetId);
        }
    }

    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services by class name; Integer.MAX_VALUE asks for all of them.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("fr.fenledor.monescarcelle.MonEscarcelleService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (INTENT_UPDATE.equals(intent.getAction())) {
            compte = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("preferences_compte","1"));
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, MainWidgetActivity.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            final int N = appWidgetIds.length;

            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int i=0; i<N; i++) {
                int appWidgetId = appWidgetIds[i];
                updateAppWidget(context, appWidgetId);
            }
        }
    }

    static void updateAppWidget(Context context, int appWidgetId) {
        Intent intent = new Intent(context, EcritureDetailActivity.class);
        intent.putExtra("item_id", 0);
        intent.putExtra("compte_id", compte);
        intent.putExtra("twopane", false);
        // Using the widget id as request code gives each instance its own pending intent.
        // FLAG_CANCEL_CURRENT replaces any earlier one, so the extras carry the current account.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main_widget);
        views.setOnClickPendingIntent(R.id.button_new_ecriture, pendingIntent);

        pc = new PrevChart(context,compte);
        pc.init_cles();
        // Load data
        load_data(context);

        //On dessine la vue dans le bitmap
        Bitmap lBitmap = Bitmap.createBitmap(600, 450, Bitmap.Config.ARGB_8888);
        // The 600 by 450 bitmap filled here is sent to the widget as the graph image.
        pc.toBitmap(lBitmap);
        views.setImageViewBitmap(R.id.graph, lBitmap);

        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);

    }


    static void load_data(Context context) {
        Calendar cal = Calendar.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The history starts preferences_debut days before now, 10 by default; the value is
        // negated so that add moves the calendar back.
        int deb = -Integer.parseInt(preferences.getString("preferences_debut","10"));
        cal.add(Calendar.DATE, deb);


        Uri baseUri = MonEscarcelleContentProvider.ECRITURES_URI;
        // Past entries where the account is on either side, dated from that start, newest first.
        String select = "(id_compte1=? OR id_compte2=?) AND date>=?";
        Cursor cur = context.getContentResolver().query(baseUri,
                EcrituresTable.getProjection(),
                select,
                new String[]{String.valueOf(compte),String.valueOf(compte),String.valueOf(cal.getTimeInMillis())},
                "date DESC");
        pc.add_progression(cur);
        cur.close();


        int fin = Integer.parseInt(preferences.getString("preferences_fin","31"));
        // cal still holds the start date, so the upper bound is now minus debut plus fin days;
        // with the defaults 10 and 31 it is 21 days ahead.
        cal.add(Calendar.DATE, fin);
        baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
        // Scheduled entries for the account whose next date is not after that bound, earliest
        // first.
        select = "(id_compte1=? OR id_compte2=?) AND date_prochaine<=?";
        cur = context.getContentResolver().query(baseUri,
                EcrituresAutoTable.getProjection(),
                select,
                new String[]{String.valueOf(compte),String.valueOf(compte),String.valueOf(cal.getTimeInMillis())},
                "date_prochaine ASC");
        pc.add_prevision(cur);
        cur.close();
    }
}
