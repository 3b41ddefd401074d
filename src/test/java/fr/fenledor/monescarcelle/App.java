package fr.fenledor.monescarcelle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The host's part for the tests and the start: data put in through the provider, the caches
 * emptied between runs, and waiting until the service's timer and the loaders have done their work.
 */
public class App {
	public static final long DAY = 24L * 3600 * 1000;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The caches are static and outlive a test, while each test has a new database. */
	public static void reset() {
		Compte.setList(new TreeMap<Long, Compte>());
		Compte.setList_bancaire(new TreeMap<Long, Compte>());
		Compte.setList_autre(new TreeMap<Long, Compte>());
		Categorie.setList(new TreeMap<Long, Categorie>());
		Categorie.init();
		Ecriture.setList(new HashMap<Long, Ecriture>());
		EcritureAuto.setList(new HashMap<Long, EcritureAuto>());
	}

	private static long insert(Uri uri, Object... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v instanceof Double) cv.put((String) pairs[i], (Double) v);
			else if (v instanceof String) cv.put((String) pairs[i], (String) v);
			else cv.put((String) pairs[i], ((Number) v).longValue());
		}
		return Long.parseLong(app().getContentResolver().insert(uri, cv).getLastPathSegment());
	}

	public static long compte(String description, int type, double solde) {
		return insert(MonEscarcelleContentProvider.COMPTES_URI, "description", description,
				"type", type, "budget", 0.0, "solde", solde);
	}

	public static long categorie(String description, long compte) {
		return insert(MonEscarcelleContentProvider.CATEGORIES_URI, "description", description,
				"id_compte", compte);
	}

	public static long ecriture(long date, double montant, long compte1, long compte2, long categorie, String description) {
		return insert(MonEscarcelleContentProvider.ECRITURES_URI, "date", date, "montant", montant,
				"id_compte1", compte1, "id_compte2", compte2, "id_categorie", categorie,
				"type", Ecriture.CB, "description", description, "pointee", 0);
	}

	public static long ecritureAuto(long date, double montant, long compte1, long compte2, int periodicite, String description) {
		return insert(MonEscarcelleContentProvider.ECRITURESAUTO_URI, "date_prochaine", date,
				"montant", montant, "id_compte1", compte1, "id_compte2", compte2, "id_categorie", 0,
				"type", EcritureAuto.VIREMENT, "periodicite", periodicite, "description", description);
	}

	/** The stored due date of a scheduled entry. */
	public static long nextDate(long id) {
		Cursor c = app().getContentResolver().query(MonEscarcelleContentProvider.ECRITURESAUTO_URI,
				null, "_id=?", new String[] { String.valueOf(id) }, null);
		c.moveToFirst();
		long date = c.getLong(c.getColumnIndex("date_prochaine"));
		c.close();
		return date;
	}

	/** How many entries are stored under that description. */
	public static int entries(String description) {
		Cursor c = app().getContentResolver().query(MonEscarcelleContentProvider.ECRITURES_URI,
				null, "description=?", new String[] { description }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Creates the activity, runs the service it asked for (the launcher does, else the caches are
	 * loaded by running it here), then shows the activity and lets its loaders finish.
	 */
	public static <T extends android.app.Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).create();
		runService().destroy();
		controller.start().postCreate(null).resume().visible();
		settle();
		return controller;
	}

	/** Runs the service the launcher asked for, as the system would, until its first load is done. */
	public static ServiceController<MonEscarcelleService> runService() {
		Intent asked = shadowOf(app()).getNextStartedService();
		if (asked == null) {
			asked = new Intent("fr.fenledor.monescarcelle.MonEscarcelleService.ACTION");
		}
		String name = app().getPackageManager().resolveService(asked.setPackage(app().getPackageName()), 0)
				.serviceInfo.name;
		if (!name.equals(MonEscarcelleService.class.getName())) {
			throw new IllegalStateException(name);
		}
		ServiceController<MonEscarcelleService> service =
				Robolectric.buildService(MonEscarcelleService.class, asked).create().startCommand(0, 1);
		settle();
		return service;
	}

	/**
	 * Runs the main looper until the service's timer and the loaders' background threads all wait
	 * for work, twice in a row.
	 */
	public static void settle() {
		int quiet = 0;
		for (int i = 0; i < 2000 && quiet < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			String name = t.getKey().getName();
			if (name.startsWith("Timer-") || name.contains("AsyncTask")) {
				boolean waiting = false;
				for (StackTraceElement e : t.getValue()) {
					waiting |= e.getMethodName().equals("mainLoop") || e.getMethodName().equals("getTask");
				}
				Thread.State s = t.getKey().getState();
				if (!waiting || (s != Thread.State.WAITING && s != Thread.State.TIMED_WAITING)) {
					return true;
				}
			}
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}
}
