/*
 * Robolectric tests of the list screens for accounts, categories and scheduled entries, and of the
 * detail forms those lists start. Each list starts its form by intent; the detail helper captures
 * that intent and builds the activity as the system would. save and refused press the form's save
 * item and check whether the form closed. After a save the test reads the same ListView again, so
 * each list is expected to reload by itself. setUp puts Loyer's due date on the last day of a
 * month, so the monthly steps in the last test must clamp to shorter months.
 */
package fr.fenledor.monescarcelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivitiesTest {
	private final NumberFormat nf = NumberFormat.getCurrencyInstance();
	private long courses, salaire, loyer;
	/**
	 * A fixed date rather than now, so the expected next dates don't depend on when the tests run.
	 */
	private long due;

	@Before
	public void setUp() {
		App.reset();
		courses = App.compte("Courses", Compte.DEPENSES, -50);
		salaire = App.compte("Salaire", Compte.RECETTES, 0);
		App.categorie("Fruits", courses);
		Calendar c = Calendar.getInstance();
		// set changes only the fields given and keeps the current milliseconds, so due is not a
		// round value; the last test builds its expected dates from due for that reason.
		c.set(2026, Calendar.JANUARY, 31, 12, 0, 0);
		due = c.getTimeInMillis();
		loyer = App.ecritureAuto(due, -700.0, 1, courses, EcritureAuto.MENSUEL, "Loyer");
	}

	private static ListView list(FragmentActivity activity, int id) {
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(id)).getListView();
	}

	/**
	 * Builds each row afresh and reads the text of the view with that id, in adapter order.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Opens the detail screen that the list started, as the system would. */
	private static <T extends Activity> T detail(Activity list, Class<T> detail) {
		// The list only starts the form; this builds the started activity from the captured intent
		// and runs it through setup.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(detail.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(detail, started).setup().get();
		App.settle();
		return activity;
	}

	private static void save(Activity detail) {
		detail.findViewById(R.id.menu_save).performClick();
		App.settle();
		// A finishing form means the save was accepted.
		assertTrue(detail.isFinishing());
	}

	/** An unreadable number keeps the form open and says so. */
	private static void refused(Activity detail) {
		detail.findViewById(R.id.menu_save).performClick();
		App.settle();
		assertFalse(detail.isFinishing());
		assertEquals("Montant invalide", ShadowToast.getTextOfLatestToast());
	}

	private static void select(Spinner spinner, Object item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			// Compared by identity; if the item occurs more than once, the last match stays
			// selected.
			if (spinner.getItemAtPosition(i) == item) spinner.setSelection(i);
		}
		App.settle();
	}

	private static void tap(ListView list, int position) {
		// The child at that index stands for the row at that position.
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
	}

	@Test
	public void accountsAreListedAddedAndEdited() {
		CompteListActivity activity = App.launch(CompteListActivity.class, null).get();
		ListView list = list(activity, R.id.compte_list);
		// Compte courant is the account every new database holds; the other two come from setUp.
		assertEquals(List.of("Compte courant", "Courses", "Salaire"), texts(list, R.id.compte_descr));
		assertEquals(List.of("Compte courant", "Dépenses", "Recettes"), texts(list, R.id.compte_type));
		// Row 1 is Courses, with its -50 balance and a zero budget.
		assertEquals(nf.format(-50), texts(list, R.id.compte_solde).get(1));
		assertEquals(nf.format(0), texts(list, R.id.compte_budget).get(1));

		shadowOf(activity).clickMenuItem(R.id.menu_new_compte);
		CompteDetailActivity detail = detail(activity, CompteDetailActivity.class);
		((EditText) detail.findViewById(R.id.compte_description)).setText("Livret");
		((Spinner) detail.findViewById(R.id.compte_type)).setSelection(4);
		((EditText) detail.findViewById(R.id.compte_budget)).setText("");
		((EditText) detail.findViewById(R.id.compte_solde)).setText("1500,0");
		// Refused for the empty budget, even though the balance "1500,0" reads fine.
		refused(detail);
		((EditText) detail.findViewById(R.id.compte_budget)).setText("10,5");
		save(detail);
		// Livret is listed second, after Compte courant and ahead of Courses and Salaire, so rows
		// are not in the order the accounts were created.
		assertEquals(List.of("Compte courant", "Livret", "Courses", "Salaire"), texts(list, R.id.compte_descr));
		// "1500,0" reads as 1500, with the comma as decimal point.
		assertEquals(List.of(nf.format(0), nf.format(1500), nf.format(-50), nf.format(0)), texts(list, R.id.compte_solde));
		// Spinner position 4, chosen above, is the type listed as Placement.
		assertEquals("Placement", texts(list, R.id.compte_type).get(1));

		// Row 2 is now Courses, which is renamed and given -80.
		tap(list, 2);
		detail = detail(activity, CompteDetailActivity.class);
		((EditText) detail.findViewById(R.id.compte_description)).setText("Alimentation");
		((EditText) detail.findViewById(R.id.compte_solde)).setText("-80.0");
		save(detail);
		assertEquals("Alimentation", texts(list, R.id.compte_descr).get(2));
		assertEquals(nf.format(-80), texts(list, R.id.compte_solde).get(2));
	}

	@Test
	public void categoriesAreListedAddedAndEditedUnderAnExpenseOrIncomeAccount() {
		CategorieListActivity activity = App.launch(CategorieListActivity.class, null).get();
		ListView list = list(activity, R.id.categorie_list);
		assertEquals(List.of("Fruits"), texts(list, R.id.categorie_descr));
		assertEquals(List.of("Courses"), texts(list, R.id.categorie_compte));

		shadowOf(activity).clickMenuItem(R.id.menu_new_categorie);
		CategorieDetailActivity detail = detail(activity, CategorieDetailActivity.class);
		Spinner parent = detail.findViewById(R.id.categorie_compte);
		// The parent spinner offers two accounts, and Salaire is one of them.
		assertEquals(2, parent.getCount());
		((EditText) detail.findViewById(R.id.categorie_description)).setText("Prime");
		select(parent, Compte.get(salaire));
		save(detail);
		assertEquals(List.of("Fruits", "Prime"), texts(list, R.id.categorie_descr));
		// The new category's row shows its parent account.
		assertEquals(List.of("Courses", "Salaire"), texts(list, R.id.categorie_compte));

		// Row 0 is Fruits.
		tap(list, 0);
		detail = detail(activity, CategorieDetailActivity.class);
		((EditText) detail.findViewById(R.id.categorie_description)).setText("Légumes");
		save(detail);
		assertEquals(List.of("Légumes", "Prime"), texts(list, R.id.categorie_descr));
	}

	@Test
	public void scheduledEntriesAreAddedEditedAndDeleted() {
		EcritureAutoListActivity activity = App.launch(EcritureAutoListActivity.class, null).get();
		ListView list = list(activity, R.id.ecritureauto_list);
		assertEquals(List.of("Loyer"), texts(list, R.id.ecritureauto_descr));

		shadowOf(activity).clickMenuItem(R.id.menu_new_ecritureauto);
		EcritureAutoDetailActivity detail = detail(activity, EcritureAutoDetailActivity.class);
		((EditText) detail.findViewById(R.id.ecritureauto_montant)).setText("");
		((EditText) detail.findViewById(R.id.ecritureauto_description)).setText("Paie");
		select((Spinner) detail.findViewById(R.id.ecritureauto_categorie), Compte.get(salaire));
		((Spinner) detail.findViewById(R.id.ecritureauto_periodicite)).setSelection(EcritureAuto.HEBDOMADAIRE);
		// The periodicity constant was used above directly as a spinner position, so its value
		// must match the spinner's order; this save is refused for the empty amount.
		refused(detail);
		((EditText) detail.findViewById(R.id.ecritureauto_montant)).setText("1800,0");
		save(detail);
		assertEquals(2, list.getAdapter().getCount());
		// Paie's row is found by its text, since this test doesn't fix where the new entry is
		// sorted.
		int paie = texts(list, R.id.ecritureauto_descr).indexOf("Paie");
		assertEquals("Hebdomadaire", texts(list, R.id.ecritureauto_periodicite).get(paie));
		assertEquals("Salaire", texts(list, R.id.ecritureauto_dest).get(paie));

		tap(list, paie);
		detail = detail(activity, EcritureAutoDetailActivity.class);
		((EditText) detail.findViewById(R.id.ecritureauto_montant)).setText("1900.0");
		save(detail);
		// Edited with a dot this time: "1900.0" reads as 1900.
		assertEquals(nf.format(1900), texts(list, R.id.ecritureauto_montant).get(paie));

		tap(list, paie);
		detail = detail(activity, EcritureAutoDetailActivity.class);
		// Delete asks first; the positive button confirms, and the list goes back to Loyer alone.
		detail.findViewById(R.id.menu_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals(List.of("Loyer"), texts(list, R.id.ecritureauto_descr));
	}

	/** Where the action mode's close button is a single image, as on Material, each form opens. */
	@Test
	public void theFormsOpenWhereTheCloseButtonIsAnImage() throws Exception {
		// Pairs of a list activity and the menu item that starts its form.
		Object[][] forms = { { CompteListActivity.class, R.id.menu_new_compte },
				{ CategorieListActivity.class, R.id.menu_new_categorie },
				{ EcritureAutoListActivity.class, R.id.menu_new_ecritureauto },
				{ EcritureListActivity.class, R.id.menu_ecriture } };
		for (Object[] form : forms) {
			Activity list = App.launch(((Class<?>) form[0]).asSubclass(Activity.class), null).get();
			shadowOf(list).clickMenuItem((Integer) form[1]);
			Intent started = shadowOf(list).getNextStartedActivity();
			ActivityController<? extends Activity> detail = Robolectric.buildActivity(
					Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
			// The theme is set on the created activity before setup, so the form is built under
			// Material.
			detail.get().setTheme(android.R.style.Theme_Material_Light);
			// The save item must be found among the form's views.
			assertNotNull(detail.setup().get().findViewById(R.id.menu_save));
		}
	}

	/** Long-presses the row and chooses the context menu's item at that index. */
	private static void contextMenu(ListView list, int position, int item) {
		View row = list.getChildAt(position);
		row.performLongClick();
		// The long press opens an AlertDialog whose list holds the menu items, picked by index.
		ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getChildAt(item), item, item);
		App.settle();
	}

	@Test
	public void theDueOccurrenceIsRecordedOrSkippedFromTheLongPressMenu() {
		EcritureAutoListActivity activity = App.launch(EcritureAutoListActivity.class, null).get();
		ListView list = list(activity, R.id.ecritureauto_list);
		Calendar expected = Calendar.getInstance();
		// Expected dates start from due, so their time of day and milliseconds match what
		// App.nextDate returns.
		expected.setTimeInMillis(due);

		// Item 0 records the due occurrence. It writes one Loyer entry, takes account 1 to -700,
		// and takes Courses from -50 to 650. It also moves the next date a month on, clamped to
		// the end of the shorter month.
		contextMenu(list, 0, 0);
		expected.set(2026, Calendar.FEBRUARY, 28);
		assertEquals(expected.getTimeInMillis(), App.nextDate(loyer));
		assertEquals(1, App.entries("Loyer"));
		assertEquals(-700.0, Compte.get(1).getSolde(), 0.001);
		assertEquals(650.0, Compte.get(courses).getSolde(), 0.001);

		// Item 1 skips the occurrence: the date moves another month and keeps the clamped day
		// rather than going back to the month's end, and no entry or balance changes.
		contextMenu(list, 0, 1);
		expected.set(2026, Calendar.MARCH, 28);
		assertEquals(expected.getTimeInMillis(), App.nextDate(loyer));
		assertEquals(1, App.entries("Loyer"));
		assertEquals(-700.0, Compte.get(1).getSolde(), 0.001);
	}
}
