/*
 * Robolectric tests of the content provider, run through a ContentResolver, together with the
 * entry classes that save through it. They check that rows go into each table and come back, and
 * that every new database starts with account 1. They cover the split of accounts into bank and
 * other URIs, an account's entries URI, and how an id in the URI combines with a caller's
 * selection. They also cover refusal of unknown URIs, the MIME types, balance bookkeeping when
 * entries are saved, edited or pointed, and the exported copy of the database.
 */
package fr.fenledor.monescarcelle;

import static fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.CATEGORIES_URI;
import static fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.COMPTES_AUTRES_URI;
import static fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.COMPTES_BANCAIRES_URI;
import static fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.COMPTES_URI;
import static fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.COMPTE_ECRITURES_URI;
import static fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.ECRITURESAUTO_URI;
import static fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.ECRITURES_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.fenledor.monescarcelle.database.DatabaseHelper;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonEscarcelleContentProviderTest {
	private ContentResolver resolver;
	private long courses, salaire;

	@Before
	public void setUp() {
		App.reset();
		resolver = App.app().getContentResolver();
		courses = App.compte("Courses", Compte.DEPENSES, 0);
		salaire = App.compte("Salaire", Compte.RECETTES, 0);
	}

	/**
	 * Sorts by _id so the expected lists have a fixed order, and reads every value of the column
	 * as a string.
	 */
	private List<String> column(Uri uri, String column, String selection) {
		List<String> values = new ArrayList<String>();
		Cursor c = resolver.query(uri, null, selection, null, "_id ASC");
		while (c.moveToNext()) {
			values.add(c.getString(c.getColumnIndex(column)));
		}
		c.close();
		return values;
	}

	@Test
	public void eachTableTakesRowsAndGivesThemBack() {
		long fruits = App.categorie("Fruits", courses);
		// The dates here are plain millisecond values; only the round trip matters.
		long marche = App.ecriture(1000L, -30.5, 1, courses, fruits, "Marché");
		long loyer = App.ecritureAuto(2000L, -700.0, 1, courses, 1, "Loyer");

		assertEquals(List.of("Compte courant", "Courses", "Salaire"), column(COMPTES_URI, "description", null));
		// The category row keeps its parent account's id.
		assertEquals(List.of(String.valueOf(courses)), column(CATEGORIES_URI, "id_compte", null));
		Cursor e = resolver.query(Uri.withAppendedPath(ECRITURES_URI, String.valueOf(marche)), null, null, null, null);
		e.moveToFirst();
		assertEquals(-30.5, e.getDouble(e.getColumnIndex("montant")), 0);
		assertEquals(1000L, e.getLong(e.getColumnIndex("date")));
		assertEquals(fruits, e.getLong(e.getColumnIndex("id_categorie")));
		e.close();
		// Querying by id returns just that scheduled entry, with its next date as stored.
		assertEquals(List.of("2000"), column(Uri.withAppendedPath(ECRITURESAUTO_URI, String.valueOf(loyer)), "date_prochaine", null));
	}

	@Test
	public void aNewDatabaseHoldsTheCurrentAccountOne() {
		// After App.reset, row 1 exists and has the current-account type.
		Cursor c = resolver.query(Uri.withAppendedPath(COMPTES_URI, "1"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(Compte.COURANT, c.getInt(c.getColumnIndex("type")));
		c.close();
	}

	@Test
	public void bankAndOtherAccountsSplitAtType100() {
		long livret = App.compte("Livret", Compte.PLACEMENT, 0);
		// Livret, a savings account, is listed among the bank accounts with account 1; Courses and
		// Salaire are listed under the others.
		assertEquals(List.of("1", String.valueOf(livret)), column(COMPTES_BANCAIRES_URI, "_id", null));
		assertEquals(List.of(String.valueOf(courses), String.valueOf(salaire)), column(COMPTES_AUTRES_URI, "_id", null));
	}

	@Test
	public void anAccountsEntriesAreThoseOnEitherSide() {
		long a = App.ecriture(1L, -10.0, 1, courses, 0, "a");
		long b = App.ecriture(2L, 100.0, salaire, 1, 0, "b");
		// c runs between Salaire and Courses and never touches account 1.
		App.ecriture(3L, 5.0, salaire, courses, 0, "c");

		Uri uri = Uri.withAppendedPath(COMPTE_ECRITURES_URI, "1");
		// a has account 1 as its first account and b has it as its second; both belong to account
		// 1.
		assertEquals(List.of(String.valueOf(a), String.valueOf(b)), column(uri, "_id", null));
		// The caller's selection narrows the account's entries, it does not widen them.
		assertEquals(List.of(String.valueOf(b)), column(uri, "_id", "montant > 0"));
	}

	@Test
	public void updateAndDeleteByIdKeepTheIdWithOrWithoutASelection() {
		long a = App.ecriture(1L, -10.0, 1, courses, 0, "a");
		long b = App.ecriture(2L, -20.0, 1, courses, 0, "b");
		Uri uriA = Uri.withAppendedPath(ECRITURES_URI, String.valueOf(a));
		ContentValues cv = new ContentValues();
		cv.put("description", "A");

		// With no selection, an update by id changes exactly that row.
		assertEquals(1, resolver.update(uriA, cv, null, null));
		// a's amount is -10, which is not below -15, so the id and the selection together match
		// nothing.
		assertEquals(0, resolver.update(uriA, cv, "montant < ?", new String[] { "-15" }));
		// The OR would match b by its description, but the id clause still applies to the whole
		// selection, so only a changes.
		assertEquals(1, resolver.update(uriA, cv, "montant > ? OR description = ?", new String[] { "-15", "b" }));
		assertEquals(List.of("A", "b"), column(ECRITURES_URI, "description", null));

		// Neither selection matches a, and b can't be reached through a's URI.
		assertEquals(0, resolver.delete(uriA, "montant < ?", new String[] { "-15" }));
		assertEquals(0, resolver.delete(uriA, "montant < ? OR description = ?", new String[] { "-15", "b" }));
		assertEquals(1, resolver.delete(uriA, null, null));
		assertEquals(List.of(String.valueOf(b)), column(ECRITURES_URI, "_id", null));
	}

	@Test
	public void anUnknownUriIsRefusedAndTypesNameTheirTable() {
		try {
			// An unknown path throws IllegalArgumentException instead of returning an empty
			// cursor.
			resolver.query(Uri.parse("content://fr.fenledor.monescarcelle.contentprovider/inconnu"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// The bank-accounts URI takes no insert.
			resolver.insert(COMPTES_BANCAIRES_URI, new ContentValues());
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Collection URIs give a dir type and id URIs an item type, each naming its table; an
		// unknown URI gives null.
		assertEquals("vnd.android.cursor.dir/fr.fenledor.monescarcelle.contentprovider.comptes", resolver.getType(COMPTES_AUTRES_URI));
		assertEquals("vnd.android.cursor.item/fr.fenledor.monescarcelle.contentprovider.compte", resolver.getType(Uri.withAppendedPath(COMPTES_URI, "3")));
		assertEquals("vnd.android.cursor.item/fr.fenledor.monescarcelle.contentprovider.ecritureauto", resolver.getType(Uri.withAppendedPath(ECRITURESAUTO_URI, "3")));
		assertNull(resolver.getType(Uri.parse("content://fr.fenledor.monescarcelle.contentprovider/inconnu")));
	}

	private double solde(long compte) {
		// Reads the stored balance back through the provider, so it checks what was written rather
		// than an object in memory.
		return Double.parseDouble(column(Uri.withAppendedPath(COMPTES_URI, String.valueOf(compte)), "solde", null).get(0));
	}

	@Test
	public void savingAnEntryMovesBothBalancesAndAnEditTakesTheOldEffectOff() {
		// The accounts that the saves below will move are loaded through Compte.get with the
		// application context before any save.
		Compte.get(1, App.app());
		Compte.get(courses, App.app());
		Compte.get(salaire, App.app());
		Ecriture e = new Ecriture();
		e.setIdCompte1(1);
		e.setIdCompte2(courses);
		e.setMontant(-40);
		// -40 from account 1 to Courses: account 1 goes to -40 and Courses to +40.
		e.save(App.app());
		assertEquals(-40.0, solde(1), 0.001);
		assertEquals(40.0, solde(courses), 0.001);
		// Saved again unchanged: still one row, and the balances moved once.
		e.save(App.app());
		assertEquals(1, column(ECRITURES_URI, "_id", null).size());
		assertEquals(-40.0, solde(1), 0.001);
		assertEquals(40.0, solde(courses), 0.001);

		long id = Long.parseLong(column(ECRITURES_URI, "_id", null).get(0));
		// An object built with the stored values, then changed. Saving takes the old effect off
		// before applying the new one: account 1 goes from -40 back to 0 and then to -25, Courses
		// returns to 0, and Salaire rises to +25.
		Ecriture stored = Ecriture.Create(id, 0L, -40, 1, courses, 0, Ecriture.CB, "", 0);
		stored.setMontant(-25);
		stored.setIdCompte1(1);
		stored.setIdCompte2(salaire);
		stored.save(App.app());
		assertEquals(-25.0, solde(1), 0.001);
		assertEquals(0.0, solde(courses), 0.001);
		assertEquals(25.0, solde(salaire), 0.001);

		// Only the amount of a loaded entry changes.
		Ecriture reloaded = Ecriture.Create(id, 0L, -25, 1, salaire, 0, Ecriture.CB, "", 0);
		reloaded.setMontant(-30);
		// Only the amount changed: account 1 goes from -25 to -30 and Salaire from 25 to 30.
		reloaded.save(App.app());
		assertEquals(-30.0, solde(1), 0.001);
		assertEquals(30.0, solde(salaire), 0.001);

		// An entry with a category and no second account moves the first one only.
		Ecriture fruits = new Ecriture();
		fruits.setIdCompte1(1);
		fruits.setIdCategorie(App.categorie("Fruits", courses));
		fruits.setMontant(-5);
		// With no second account, only account 1 moves: -30 - 5 = -35.
		fruits.save(App.app());
		assertEquals(-35.0, solde(1), 0.001);
	}

	@Test
	public void aNewScheduledEntryKeepsItsRowWhenItsDateMovesOn() {
		EcritureAuto loyer = new EcritureAuto();
		loyer.setIdCompte1(1);
		loyer.setIdCompte2(courses);
		loyer.setMontant(-700);
		loyer.save(App.app());
		// Recording the occurrence after the first save must keep the single scheduled row rather
		// than inserting a second one.
		loyer.saveEcriture(App.app(), false);
		assertEquals(1, column(ECRITURESAUTO_URI, "_id", null).size());
	}

	@Test
	public void pointingAddsTheSignedAmountToThePointedTotalAndUnpointingTakesItBack() {
		Compte.get(1, App.app());
		long id = App.ecriture(1L, 60.0, salaire, 1, 0, "Paie");
		// Paie brings 60 from Salaire into account 1; pointed on account 1 it counts as -60.
		Ecriture e = Ecriture.Create(id, 1L, 60.0, salaire, 1, 0, Ecriture.VIREMENT, "Paie", 0);

		e.togglePointee(App.app(), 1);
		assertEquals(-60.0, Compte.get(1).getPointee(), 0.001);
		// The pointed total is stored in the account's budget column.
		assertEquals(-60.0, Double.parseDouble(column(Uri.withAppendedPath(COMPTES_URI, "1"), "budget", null).get(0)), 0.001);
		assertEquals(List.of("1"), column(ECRITURES_URI, "pointee", null));

		// A second toggle takes the amount back out and clears the flag.
		e.togglePointee(App.app(), 1);
		assertEquals(0.0, Compte.get(1).getPointee(), 0.001);
		assertEquals(List.of("0"), column(ECRITURES_URI, "pointee", null));
	}

	@Test
	public void theExportedCopyOpensWithTheSameRows() throws Exception {
		App.ecriture(1L, -10.0, 1, courses, 0, "a");
		// exportDatabase reports success with true.
		assertTrue(new DatabaseHelper(App.app()).exportDatabase());

		// The copy lands in the app's external files directory under the database's own name.
		File copy = new File(App.app().getExternalFilesDir(null), DatabaseHelper.DATABASE_NAME);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT description FROM comptes ORDER BY _id", null);
		// Three accounts: Compte courant, Courses and Salaire.
		assertEquals(3, c.getCount());
		c.close();
		c = db.rawQuery("SELECT description FROM ecritures", null);
		assertTrue(c.moveToFirst());
		assertEquals("a", c.getString(0));
		c.close();
		db.close();
	}
}
