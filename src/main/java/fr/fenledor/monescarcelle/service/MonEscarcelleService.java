/*
 * Runs a started Android service that, on a timer thread, reloads accounts and categories from the
 * content provider into Compte and Categorie objects, then counts automatic entries due before
 * this time tomorrow and posts a notification with that count. onCreate makes a timer, each start
 * replaces it with a repeating task, and onDestroy cancels it.
 */
package fr.fenledor.monescarcelle.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.CategoriesTable;
import fr.fenledor.monescarcelle.database.ComptesTable;
import fr.fenledor.monescarcelle.database.EcrituresAutoTable;
import fr.fenledor.monescarcelle.notification.NewEcritureAutoNotification;
import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MonEscarcelleService extends Service {
	/**
	 * Created in onCreate so the first cancel in onStartCommand always has a timer to stop.
	 */
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		this.timer = new Timer();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service works only when started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The first run starts at once, then repeats every 1000*60*60*4 = 14,400,000 ms, which is
		// four hours. A new start replaces the timer, so only one task repeats.
		this.timer.cancel();
		this.timer = new Timer();
		this.timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				load_data();
			}
		}, 0, 1000 * 60 * 60 * 4);// 4h
		// START_STICKY asks the system to recreate the service after killing it, and the new start
		// schedules the task again.
		return Service.START_STICKY;
	}

	private void load_data() {
		// ON CHARGE LES COMPTES
		Uri baseUri = MonEscarcelleContentProvider.COMPTES_URI;
		Cursor cur = getContentResolver().query(baseUri,
				ComptesTable.getProjection(), null, null, null);
		// An empty cursor skips the do-while, which would otherwise read a row before checking
		// moveToNext.
		if (cur.getCount() > 0) {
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

		// ON CHARGE LES CATEGORIES
		Categorie.init();
		baseUri = MonEscarcelleContentProvider.CATEGORIES_URI;
		cur = getContentResolver().query(baseUri,
				CategoriesTable.getProjection(), null, null, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				Categorie.Create(cur.getLong(cur.getColumnIndex("_id")),
						cur.getString(cur.getColumnIndex("description")),
						cur.getLong(cur.getColumnIndex("id_compte")));
			} while (cur.moveToNext());
		}
		cur.close();

		// ON CHARGE LES ECRITURES AUTOMATIQUES
		Calendar cal = Calendar.getInstance();
		// The cutoff is now plus one day, e.g. Monday 10:00 gives Tuesday 10:00 in milliseconds,
		// passed as the selection argument.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
		cur = getContentResolver().query(baseUri,
				EcrituresAutoTable.getProjection(), "date_prochaine < ?", new String[] { String.valueOf(cal.getTimeInMillis()) },
						"date_prochaine ASC");
		if (cur.getCount() > 0) {
			// Only a non-zero count posts a notification.
			NewEcritureAutoNotification.notify(this, cur.getCount());
		}
		cur.close();
	}

	public void onDestroy() {
		// Stops the repeating task so no reload runs after the service is gone.
		this.timer.cancel();
	}
}
