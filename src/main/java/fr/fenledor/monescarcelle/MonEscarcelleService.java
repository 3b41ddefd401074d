/*
 * Background service that every ten minutes reloads accounts and categories from the content
 * provider. On each run it also posts a notification for each scheduled transaction due within the
 * next day. onCreate makes a timer, each onStartCommand replaces it with one that runs load_data
 * at a fixed rate, and onDestroy stops it. load_data runs on the timer's thread, not the main
 * thread.
 */
package fr.fenledor.monescarcelle;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.CategoriesTable;
import fr.fenledor.monescarcelle.database.ComptesTable;
import fr.fenledor.monescarcelle.database.EcrituresAutoTable;
import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;
import fr.fenledor.monescarcelle.notification.NewEcritureAutoNotification;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MonEscarcelleService extends Service {

    /**
     * Timer that owns the repeating reload; it is replaced on each start command and cancelled on
     * destroy.
     */
    private Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        // creating the timer
        timer = new Timer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        TimerTask updateBD = new TimerTask() {
            @Override
            public void run() {
                load_data();
            }
        };

        // The first run is immediate, then every 600000 ms (10 min). Each onStartCommand replaces
        // the timer, so only one task repeats.
        timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(updateBD, 0, 600000); //10min


        // START_STICKY asks the system to recreate the service after it is killed, so the reload
        // keeps being scheduled.
        return Service.START_STICKY;
    }

    private void load_data() {
        // Chargement des comptes
        Uri baseUri = MonEscarcelleContentProvider.COMPTES_URI;
        Cursor cur = getContentResolver().query(baseUri,
                ComptesTable.getProjection(),
                null,
                null,
                null);
        // moveToFirst and the do-while run only when there is at least one row, so an empty table
        // adds nothing.
        if (cur.getCount() > 0)
        {
            cur.moveToFirst();
            do {
                Compte.Create(cur.getLong(cur.getColumnIndex("_id")),
                        cur.getString(cur.getColumnIndex("description")),
                        cur.getInt(cur.getColumnIndex("type")),
                        cur.getDouble(cur.getColumnIndex("budget")),
                        cur.getDouble(cur.getColumnIndex("solde")));
            } while (cur.moveToNext());
        }
        cur.close();

        //chargement des catégories
        Categorie.init();

        baseUri = MonEscarcelleContentProvider.CATEGORIES_URI;
        cur = getContentResolver().query(baseUri,
                CategoriesTable.getProjection(),
                null,
                null,
                null);

        if (cur.getCount() > 0)
        {
            cur.moveToFirst();
            do {
                Categorie.Create(cur.getLong(cur.getColumnIndex("_id")),
                        cur.getString(cur.getColumnIndex("description")),
                        cur.getLong(cur.getColumnIndex("id_compte")));
            } while (cur.moveToNext());
        }
        cur.close();


        Calendar cal = Calendar.getInstance();
        // The bound is now plus one day, and entries whose next date falls before it are due. At
        // 20:00, an entry set for 08:00 tomorrow is included, but one set for 21:00 tomorrow is
        // not.
        cal.add(Calendar.DATE, 1);

        baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
        cur = getContentResolver().query(baseUri,
                EcrituresAutoTable.getProjection(),
                "date_prochaine < ?",
                new String[]{String.valueOf(cal.getTimeInMillis())},
                "date_prochaine ASC");

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            do {
                EcritureAuto e = EcritureAuto.Create(
                        cur.getLong(cur.getColumnIndex("_id")),
                        cur.getLong(cur.getColumnIndex("date_prochaine")),
                        cur.getDouble(cur.getColumnIndex("montant")),
                        cur.getLong(cur.getColumnIndex("id_compte1")),
                        cur.getLong(cur.getColumnIndex("id_compte2")),
                        cur.getLong(cur.getColumnIndex("id_categorie")),
                        cur.getInt(cur.getColumnIndex("type")),
                        cur.getInt(cur.getColumnIndex("periodicite")),
                        cur.getString(cur.getColumnIndex("description")));
                // On every run, a notification is posted for each entry still inside the bound.
                NewEcritureAutoNotification.notify(this,e);
            } while (cur.moveToNext());
        }
        cur.close();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer ends the repeating task; without this call, load_data would keep
        // being scheduled after the service is destroyed.
        timer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
