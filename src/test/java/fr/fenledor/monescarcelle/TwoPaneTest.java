/*
 * Robolectric tests, run under a large-screen qualifier, that seed one expense account with a
 * category, a dated entry and a monthly scheduled entry. Each test opens a list screen, picks an
 * item and checks that the detail appears in that screen's own container while no other activity
 * starts. The four plain lists share choose, which taps a row and then calls beside; the
 * distribution screen is tapped on its pie instead and is also checked after recreation.
 */
package fr.fenledor.monescarcelle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

/** On a large screen the list screens show the detail of the item chosen beside the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+large")
public class TwoPaneTest {

	@Before
	public void setUp() {
		App.reset();
		long courses = App.compte("Courses", Compte.DEPENSES, 0);
		App.categorie("Fruits", courses);
		// The entry a day back and the scheduled one give the lists a row to pick, since choose
		// reads the child at position 0.
		App.ecriture(System.currentTimeMillis() - App.DAY, -30.0, 1, courses, 0, "Marché");
		App.ecritureAuto(System.currentTimeMillis(), -700.0, 1, courses, EcritureAuto.MENSUEL, "Loyer");
	}

	/** Taps the first row and checks that the detail shows beside the list, no screen started. */
	private static void choose(Class<? extends FragmentActivity> screen, int list, int container, int field) {
		FragmentActivity activity = App.launch(screen, null).get();
		ViewGroup detail = activity.findViewById(container);
		// The field must be absent before the click, so the later check proves that the click
		// produced the detail.
		assertNull(detail.findViewById(field));
		ListView rows = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(list)).getListView();
		// Passes position 0 and the adapter's id for that row, as a real tap would.
		rows.performItemClick(rows.getChildAt(0), 0, rows.getAdapter().getItemId(0));
		App.settle();
		beside(activity, detail, field);
	}

	private static void beside(Activity activity, ViewGroup detail, int field) {
		assertNotNull(detail.findViewById(field));
		// No started activity means the detail was not opened as a separate screen, which is the
		// single-pane path.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void entriesShowTheEntryBesideTheList() {
		choose(EcritureListActivity.class, R.id.ecriture_list, R.id.ecriture_detail_container, R.id.ecriture_montant);
	}

	@Test
	public void accountsShowTheAccountBesideTheList() {
		choose(CompteListActivity.class, R.id.compte_list, R.id.compte_detail_container, R.id.compte_solde);
	}

	@Test
	public void categoriesShowTheCategoryBesideTheList() {
		choose(CategorieListActivity.class, R.id.categorie_list, R.id.categorie_detail_container, R.id.categorie_description);
	}

	@Test
	public void scheduledEntriesShowTheEntryBesideTheList() {
		choose(EcritureAutoListActivity.class, R.id.ecritureauto_list, R.id.ecritureauto_detail_container, R.id.ecritureauto_montant);
	}

	@Test
	public void repartitionShowsTheAccountsPieBesideTheList() {
		ActivityController<RepartitionListActivity> controller = App.launch(RepartitionListActivity.class, null);
		RepartitionListActivity activity = controller.get();
		ViewGroup detail = activity.findViewById(R.id.ecritureauto_detail_container);
		View pie = ((ViewGroup) activity.findViewById(R.id.repartition_list).findViewById(R.id.graphLayout)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the chart's centre, ten milliseconds apart, make a tap.
		pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pie.getWidth() / 2f, pie.getHeight() / 2f, 0));
		pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, pie.getWidth() / 2f, pie.getHeight() / 2f, 0));
		App.settle();
		beside(activity, detail, R.id.graphLayout);

		// Recreated, as on rotation, it keeps the account's pie.
		activity = controller.recreate().get();
		App.settle();
		// Looks the container up again on the new activity, because the old views belong to the
		// destroyed one.
		assertNotNull(activity.findViewById(R.id.ecritureauto_detail_container).findViewById(R.id.graphLayout));
	}
}
