/*
 * Robolectric tests of the entries list screen and of what it leads to. They check which account
 * and period it lists, the running balance behind each row, and toggling an entry's pointed state
 * from the long-press menu. They also open and save entries in the detail form, check the database
 * export on leaving, and use the settings that pick the listed account and how far back it
 * reaches. setUp gives Courses a balance of -50 and Livret 500 and spreads four entries from three
 * hours to 200 days back. The default list shows three of them, and the oldest appears only once
 * the archive setting widens the period.
 */
package fr.fenledor.monescarcelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;

import java.io.File;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EcritureListActivityTest {
	private long courses, livret, marche;
	private final long now = System.currentTimeMillis();
	/**
	 * Currency format of the default locale, so expected texts follow the locale the tests run in.
	 */
	private final NumberFormat nf = NumberFormat.getCurrencyInstance();

	@Before
	public void setUp() {
		App.reset();
		courses = App.compte("Courses", Compte.DEPENSES, -50);
		livret = App.compte("Livret", Compte.PLACEMENT, 500);
		// Marché's id is kept to look the entry up directly after the screen changes it.
		marche = App.ecriture(now - 2 * App.DAY, -30.0, 1, courses, 0, "Marché");
		App.ecriture(now - App.DAY, -20.0, 1, courses, 0, "Boulangerie");
		App.ecriture(now - 200 * App.DAY, -99.0, 1, courses, 0, "Ancienne");
		// DAY / 8 puts Épargne three hours back, making it the newest entry; it runs from Livret
		// into account 1.
		App.ecriture(now - App.DAY / 8, 500.0, livret, 1, 0, "Épargne");
	}

	static ListView list(EcritureListActivity activity) {
		return ((EcritureListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.ecriture_list)).getListView();
	}

	static View row(ListView list, int position) {
		// Asking the adapter for a row with no view to recycle gives a fresh one that reflects the
		// entry's current state.
		return list.getAdapter().getView(position, null, list);
	}

	private EcritureListActivity launch() {
		return App.launch(EcritureListActivity.class, null).get();
	}

	@Test
	public void launcherOpensAccountOneAndListsItsRecentEntriesNewestFirst() {
		EcritureListActivity activity = launch();

		// Nothing is pointed yet, so the title shows a zero pointed total.
		assertEquals("Pointée (" + nf.format(0) + ")", activity.getTitle().toString());
		ListView list = list(activity);
		assertEquals(3, list.getAdapter().getCount());
		Ecriture newest = Ecriture.get(list.getAdapter().getItemId(0));
		assertEquals("Épargne", newest.getDescription());
		// Each row shows the balance after it, walked back from the account's balance.
		assertEquals(0.0, newest.getSolde(1), 0.001);
		assertEquals(500.0, Ecriture.get(list.getAdapter().getItemId(1)).getSolde(1), 0.001);
		// Worked back from 0: account 1 stood at 500 before Épargne, and at 520 before
		// Boulangerie's -20, which is the balance after Marché.
		assertEquals(520.0, Ecriture.get(marche).getSolde(1), 0.001);
	}

	@Test
	public void anotherAccountChosenInTheDropDownListsItsEntries() {
		EcritureListActivity activity = launch();

		// Drop-down item 1 is Livret, the second bank account.
		activity.getActionBar().setSelectedNavigationItem(1);
		App.settle();

		ListView list = list(activity);
		// Only Épargne touches Livret.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Épargne", Ecriture.get(list.getAdapter().getItemId(0)).getDescription());

		// Its only entry moves to another account: the reloaded list is empty.
		Ecriture epargne = Ecriture.get(list.getAdapter().getItemId(0));
		// Moving the first account to Courses leaves Livret on neither side of the entry.
		epargne.setIdCompte1(courses);
		epargne.save(activity);
		App.settle();
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Long-presses the row and chooses the first item of its context menu. */
	static void contextMenu(ListView list, int position) {
		// The child index stands for the adapter position only while the list shows its first row
		// at the top.
		list.getChildAt(position).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The menu's list is looked up by android.R.id.list first; if the dialog has no such view,
		// it is treated as an AlertDialog and its own list is used.
		ListView items = menu.findViewById(android.R.id.list) != null
				? (ListView) menu.findViewById(android.R.id.list) : null;
		if (items == null) {
			items = (ListView) ((android.app.AlertDialog) menu).getListView();
		}
		// The first item is the one that toggles the pointed state, as the test below shows.
		items.performItemClick(items.getChildAt(0), 0, 0);
		App.settle();
	}

	@Test
	public void pointeeChangesThePointedTotalTheTitleAndTheRowAndBack() {
		EcritureListActivity activity = launch();
		ListView list = list(activity);
		// The last row is the oldest listed entry, Marché, at -30.
		int position = list.getAdapter().getCount() - 1;

		contextMenu(list, position);
		// Pointing Marché adds its -30 to account 1's pointed total, and the title follows.
		assertEquals(-30.0, Compte.get(1).getPointee(), 0.001);
		assertEquals("Pointée (" + nf.format(-30) + ")", activity.getTitle().toString());
		assertTrue(Ecriture.get(marche).isPointee());
		// A pointed row is drawn on dark grey.
		assertEquals(Color.DKGRAY, ((ColorDrawable) row(list, position).getBackground()).getColor());

		// The same menu item a second time unpoints the entry and takes the -30 back out.
		contextMenu(list, position);
		assertEquals(0.0, Compte.get(1).getPointee(), 0.001);
		assertFalse(Ecriture.get(marche).isPointee());
	}

	private EcritureDetailActivity openStarted(EcritureListActivity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(EcritureDetailActivity.class.getName(), started.getComponent().getClassName());
		EcritureDetailActivity detail = Robolectric.buildActivity(EcritureDetailActivity.class, started).setup().get();
		App.settle();
		return detail;
	}

	@Test
	public void aPointedEntryOpensReadOnly() {
		EcritureListActivity activity = launch();
		ListView list = list(activity);
		int position = list.getAdapter().getCount() - 1;
		// The entry is pointed before it is opened.
		contextMenu(list, position);

		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		EcritureDetailActivity detail = openStarted(activity);

		// A pointed entry's amount and destination can't be changed in the form.
		assertFalse(detail.findViewById(R.id.ecriture_montant).isEnabled());
		assertFalse(detail.findViewById(R.id.ecriture_categorie).isEnabled());
	}

	@Test
	public void aNewEntrySavedAppearsAndMovesBothBalances() {
		EcritureListActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_ecriture);
		EcritureDetailActivity detail = openStarted(activity);

		((EditText) detail.findViewById(R.id.ecriture_montant)).setText("");
		((EditText) detail.findViewById(R.id.ecriture_description)).setText("Fromager");
		// Dated five days back, the new entry is older than every listed entry, so it lands last,
		// at index 3.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -5);
		((DatePicker) detail.findViewById(R.id.ecriture_date)).updateDate(
				day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		Spinner dest = detail.findViewById(R.id.ecriture_categorie);
		for (int i = 0; i < dest.getCount(); i++) {
			// Compared by identity, so this finds Courses only if Compte.get returns the same
			// object the spinner's adapter holds.
			if (dest.getItemAtPosition(i) == Compte.get(courses)) dest.setSelection(i);
		}
		App.settle();
		// An empty amount keeps the form open; a comma is the decimal point.
		detail.findViewById(R.id.menu_save).performClick();
		App.settle();
		// With an empty amount the form stays open and shows the error toast.
		assertFalse(detail.isFinishing());
		assertEquals("Montant invalide", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.ecriture_montant)).setText("-12,5");
		detail.findViewById(R.id.menu_save).performClick();
		App.settle();

		assertTrue(detail.isFinishing());
		// The saved -12.5 moves account 1 from 0 to -12.5 and moves Courses the other way, from
		// -50 to -37.5.
		assertEquals(-12.5, Compte.get(1).getSolde(), 0.001);
		assertEquals(-37.5, Compte.get(courses).getSolde(), 0.001);
		ListView list = list(activity);
		assertEquals(4, list.getAdapter().getCount());
		Ecriture saved = Ecriture.get(list.getAdapter().getItemId(3));
		assertEquals("Fromager", saved.getDescription());
		assertEquals(courses, saved.getIdCompte2());
		// Only the day of the year is compared, not the time.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOfYear(saved));
	}

	/**
	 * Day of the year of the entry's date, in the default time zone.
	 */
	private static int dayOfYear(Ecriture e) {
		Calendar c = Calendar.getInstance();
		c.setTime(e.getDate());
		return c.get(Calendar.DAY_OF_YEAR);
	}

	@Test
	public void anEditedAmountMovesTheBalancesByTheDifference() {
		EcritureListActivity activity = launch();
		ListView list = list(activity);
		int position = list.getAdapter().getCount() - 1;

		// The last row is Marché at -30.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		EcritureDetailActivity detail = openStarted(activity);
		((EditText) detail.findViewById(R.id.ecriture_montant)).setText("-45.0");
		detail.findViewById(R.id.menu_save).performClick();
		App.settle();

		// Going from -30 to -45 moves the balances by the difference, -15: account 1 from 0 to -15
		// and Courses from -50 to -35.
		assertEquals(-15.0, Compte.get(1).getSolde(), 0.001);
		assertEquals(-35.0, Compte.get(courses).getSolde(), 0.001);
		assertEquals(-45.0, Ecriture.get(marche).getMontant(), 0.001);
	}

	@Test
	public void leavingTheEntriesListExportsTheDatabase() {
		// The expected copy sits in the app's external files directory.
		File copy = new File(App.app().getExternalFilesDir(null), "monescarcelle.db");
		// The activity is run through pause, stop and destroy; by the end the copy must exist and
		// have content.
		App.launch(EcritureListActivity.class, null).pause().stop().destroy();

		assertTrue(copy.exists());
		assertTrue(copy.length() > 0);
	}

	@Test
	public void settingsListTheBankAccountsAndSetTheAccountAndPeriodOfTheList() {
		launch();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference compte = (ListPreference) ((PreferenceFragment) settings.getFragmentManager()
				.findFragmentById(android.R.id.content)).findPreference("preferences_compte");
		// Only the bank accounts are offered; Courses, an expense account, is left out.
		assertEquals(Arrays.asList("Compte courant", "Livret"), Arrays.asList(compte.getEntries()));

		// Entry value 1 is Livret; setValue stores it in the shared preferences, so the next
		// launch lists Livret's single entry.
		compte.setValue(compte.getEntryValues()[1].toString());
		EcritureListActivity activity = launch();
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("Épargne", Ecriture.get(list(activity).getAdapter().getItemId(0)).getDescription());

		compte.setValue("1");
		// Setting preferences_archives to "12" widens the listed period enough to bring back
		// Ancienne, 200 days old, giving four rows.
		PreferenceManager.getDefaultSharedPreferences(App.app()).edit().putString("preferences_archives", "12").commit();
		assertEquals(4, list(launch()).getAdapter().getCount());
	}
}
