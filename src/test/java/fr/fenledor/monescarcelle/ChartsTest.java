/*
 * Robolectric tests of the chart screens: the repartition pie chart and its per-category detail,
 * the progression and prevision time series of an account, and the home-screen widget's drawn
 * chart. setUp builds expense, income and category rows, then places entries at day offsets from
 * now, so each expected total follows from which offsets fall inside the period a screen shows.
 * The helpers pull chart data out of private fields by reflection and simulate a finger on a pie
 * slice. App.settle follows every change or click so that reloads finish before anything is read.
 */
package fr.fenledor.monescarcelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers;

import fr.fenledor.monescarcelle.appwidget.MainWidgetActivity;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
	/**
	 * Taken once per test instance, so every entry offset in a test is measured from the same
	 * instant and period boundaries can't drift between setUp and the assertions.
	 */
	private final long now = System.currentTimeMillis();
	private long courses, loisirs, fruits, viande;

	@Before
	public void setUp() {
		App.reset();
		courses = App.compte("Courses", Compte.DEPENSES, 0);
		loisirs = App.compte("Loisirs", Compte.DEPENSES, 0);
		long salaire = App.compte("Salaire", Compte.RECETTES, 0);
		fruits = App.categorie("Fruits", courses);
		viande = App.categorie("Viande", courses);
		// The offsets split the entries by period: the 10- and 5-day Courses entries (50 in all)
		// fall in the shortest period the repartition screen opens on, while the 60- and 61-day
		// ones only join in the next period, giving Courses 90.5 and Loisirs 40 there.
		App.ecriture(now - 10 * App.DAY, -30.0, 1, courses, fruits, "Marché");
		App.ecriture(now - 5 * App.DAY, -20.0, 1, courses, viande, "Boucher");
		App.ecriture(now - 60 * App.DAY, -15.0, 1, courses, fruits, "Primeur");
		App.ecriture(now - 61 * App.DAY, -40.0, 1, loisirs, 0, "Cinéma");
		// Paie touches no expense account, so no repartition slice ever includes it; it matters
		// only to the progression.
		App.ecriture(now - 3 * App.DAY, 1000.0, salaire, 1, 0, "Paie");
	}

	/**
	 * Copies the series into a map keyed by category so assertions ignore slice order; a repeated
	 * category would keep only its last value.
	 */
	private static Map<String, Double> slices(Object fragment) {
		CategorySeries series = ReflectionHelpers.getField(fragment, "mSeries");
		Map<String, Double> slices = new HashMap<String, Double>();
		for (int i = 0; i < series.getItemCount(); i++) {
			slices.put(series.getCategory(i), series.getValue(i));
		}
		return slices;
	}

	/** Touches the middle of the slice of that category, as a finger would. */
	private static void tapSlice(Object fragment, String category) {
		// The touch point comes from the slice values: total sums their absolute values and before
		// sums those of the slices ahead of the target.
		CategorySeries series = ReflectionHelpers.getField(fragment, "mSeries");
		GraphicalView view = ReflectionHelpers.getField(fragment, "mChartView");
		int index = indexOf(series, category);
		double total = 0, before = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			total += Math.abs(series.getValue(i));
			before += i < index ? Math.abs(series.getValue(i)) : 0;
		}
		// The angle of the slice's middle, counted from -90 degrees. Example: with Courses first
		// at 90.5 and Loisirs at 40, total is 130.5 and before is 0, so the middle is 45.25 /
		// 130.5 × 360 ≈ 124.8 degrees, which becomes about 34.8 after taking 90 off.
		double middle = Math.toRadians(-90 + (before + Math.abs(series.getValue(index)) / 2) / total * 360);
		// The touch lands 20 pixels out from the view's centre along that angle.
		float x = (float) (view.getWidth() / 2f + 20 * Math.cos(middle));
		float y = (float) (view.getHeight() / 2f + 20 * Math.sin(middle));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot, 10 ms apart, read as a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		App.settle();
	}

	/**
	 * Returns -1 when no slice has that category.
	 */
	private static int indexOf(CategorySeries series, String category) {
		for (int i = 0; i < series.getItemCount(); i++) {
			if (series.getCategory(i).equals(category)) return i;
		}
		return -1;
	}

	@Test
	public void repartitionShowsEachExpenseAccountOverThePeriodAndASliceOpensItsCategories() {
		RepartitionListActivity activity = App.launch(RepartitionListActivity.class, null).get();
		Object list = activity.getSupportFragmentManager().findFragmentById(R.id.repartition_list);
		// The screen opens on its first period, which holds only the two recent Courses entries:
		// 30 + 20 = 50.
		assertEquals(Map.of("Courses", 50.0), slices(list));
		// A new entry while the screen is open: the totals are counted again, cents included.
		App.ecriture(now - App.DAY, -25.5, 1, courses, viande, "Traiteur");
		App.settle();
		// The new entry adds to the open screen's total: 50 + 25.5 = 75.5.
		assertEquals(Map.of("Courses", 75.5), slices(list));

		// Navigation item 1 selects the longer period: Courses gains Primeur's 15 to reach 90.5,
		// and Loisirs appears with Cinéma's 40.
		activity.getActionBar().setSelectedNavigationItem(1);
		App.settle();
		assertEquals(Map.of("Courses", 90.5, "Loisirs", 40.0), slices(list));

		tapSlice(list, "Courses");
		// The tap only starts the detail screen by intent, so the test builds that activity itself
		// from the captured intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RepartitionDetailActivity.class.getName(), started.getComponent().getClassName());
		// Qualifiers are set before building, so the detail screen is created at xhdpi (density
		// 2), which the label size below depends on.
		RuntimeEnvironment.setQualifiers("+xhdpi");
		RepartitionDetailActivity detail = Robolectric.buildActivity(RepartitionDetailActivity.class, started).setup().get();
		App.settle();
		assertEquals("Courses", detail.getTitle().toString());
		Object pie = detail.getSupportFragmentManager().getFragments().get(0);
		// The detail splits Courses over the longer period: Fruits 30 + 15 = 45 and Viande 20 +
		// 25.5 = 45.5.
		assertEquals(Map.of("Fruits", 45.0, "Viande", 45.5), slices(pie));
		// Labels of 50 dp at density 2.
		assertEquals(100.5f, ((DefaultRenderer) ReflectionHelpers.getField(pie, "mRenderer")).getLabelsTextSize(), 0.01f);
		App.ecriture(now - App.DAY, -10.0, 1, courses, viande, "Boucher");
		App.settle();
		// Another Viande entry while the detail is open: 45.5 + 10 = 55.5.
		assertEquals(Map.of("Fruits", 45.0, "Viande", 55.5), slices(pie));
	}

	private static List<Double> values(TimeSeries series) {
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < series.getItemCount(); i++) {
			values.add(series.getY(i));
		}
		return values;
	}

	private static TimeSeries series(Object activity, String name) {
		// Reaches two private fields deep by reflection, so renaming either field breaks every
		// test that calls this.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "pc"), name);
	}

	@Test
	public void progressionWalksTheBalancesBackFromTheAccountsBalance() {
		// Sets account 1's balance straight through the provider to 895; the progression works
		// back from this value.
		App.app().getContentResolver().update(android.net.Uri.withAppendedPath(
				fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider.COMPTES_URI, "1"),
				values("solde", 895.0), null, null);
		Intent intent = new Intent(App.app(), ProgressionActivity.class).putExtra(ProgressionActivity.ARG_COMPTE_ID, 1L);
		// Worked back from 895: undoing Paie's 1000 gives 1895 after Boucher. Adding back
		// Boucher's 20 gives 1915 after Marché, Marché's 30 gives 1945 after Primeur, and
		// Primeur's 15 gives 1960 after Cinéma.
		ProgressionActivity activity = App.launch(ProgressionActivity.class, intent).get();

		// Oldest first: each entry at the balance after it, then today at the balance. "Paie" moves
		// 1000 from account 1 to Salaire.
		assertEquals(List.of(1960.0, 1945.0, 1915.0, 1895.0, 895.0, 895.0), values(series(activity, "time_prog")));
		// Started with no account, it shows account 1.
		activity = App.launch(ProgressionActivity.class, null).get();
		// Index 5 is the last point, today's, so it carries the balance itself.
		assertEquals(895.0, series(activity, "time_prog").getY(5), 0.001);
	}

	private static android.content.ContentValues values(String key, double value) {
		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put(key, value);
		return cv;
	}

	@Test
	public void previsionReplaysTheScheduledEntriesUpToTheEndOfThePeriod() {
		// Each scheduled entry is replayed from its first date by its period. Loyer falls at +5
		// days, monthly. Remboursement falls at +2 and then weekly at +9, +16, +23 and +30, each
		// point taking 30 off account 1.
		App.ecritureAuto(now + 5 * App.DAY, -700.0, 1, courses, EcritureAuto.MENSUEL, "Loyer");
		App.ecritureAuto(now + 2 * App.DAY, 30.0, loisirs, 1, EcritureAuto.HEBDOMADAIRE, "Remboursement");
		Intent intent = new Intent(App.app(), PrevisionActivity.class).putExtra(PrevisionActivity.ARG_COMPTE_ID, 1L);

		PrevisionActivity activity = App.launch(PrevisionActivity.class, intent).get();
		// Today, then +2, +5, +9, +16, +23 and +30 days.
		assertEquals(List.of(0.0, -30.0, -730.0, -760.0, -790.0, -820.0, -850.0), values(series(activity, "time_prev")));
		// Another entry due at the same time as Loyer, while the screen is open.
		App.ecritureAuto(now + 5 * App.DAY, -50.0, 1, courses, EcritureAuto.MENSUEL, "Assurance");
		App.settle();
		// Both entries due at +5 count as separate points, so the series grows to eight: -730
		// after Loyer, -780 after Assurance, then 30 less for each later Remboursement down to
		// -900.
		assertEquals(List.of(0.0, -30.0, -730.0, -780.0, -810.0, -840.0, -870.0, -900.0), values(series(activity, "time_prev")));
		// Opened with no account, the screen shows account 1, and its last point, index 7,
		// matches.
		assertEquals(-900.0, series(App.launch(PrevisionActivity.class, null).get(), "time_prev").getY(7), 0.001);

		// commit writes synchronously, so the next launch reads the new period end; with "10" the
		// series stops after the +9 point, leaving five values.
		PreferenceManager.getDefaultSharedPreferences(App.app()).edit().putString("preferences_fin", "10").commit();
		activity = App.launch(PrevisionActivity.class, intent).get();
		assertEquals(List.of(0.0, -30.0, -730.0, -780.0, -810.0), values(series(activity, "time_prev")));
	}

	private static Bitmap chart(View widget) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.graph)).getDrawable()).getBitmap();
	}

	@Test
	public void theWidgetDrawsTheChartOpensTheScreensAndRedrawsOnUpdate() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(App.app()));
		// Creates a widget instance with that layout and returns its id; getViewFor then gives the
		// views it was drawn into.
		int id = widgets.createWidget(MainWidgetActivity.class, R.layout.main_widget);
		View widget = widgets.getViewFor(id);
		Bitmap first = chart(widget);
		boolean drawn = false;
		// Samples every third pixel in both directions and stops at the first non-zero one; any
		// non-zero pixel shows the bitmap was drawn on.
		for (int x = 0; x < first.getWidth() && !drawn; x += 3) {
			for (int y = 0; y < first.getHeight() && !drawn; y += 3) {
				drawn = first.getPixel(x, y) != 0;
			}
		}
		assertTrue(drawn);

		widget.findViewById(R.id.button_new_ecriture).performClick();
		assertEquals(EcritureDetailActivity.class.getName(), shadowOf(App.app()).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.graph).performClick();
		assertEquals(EcritureListActivity.class.getName(), shadowOf(App.app()).getNextStartedActivity().getComponent().getClassName());

		App.app().sendBroadcast(new Intent(MainWidgetActivity.INTENT_UPDATE));
		App.settle();
		// A different bitmap object after the update broadcast shows the chart was redrawn rather
		// than kept.
		assertNotSame(first, chart(widgets.getViewFor(id)));

		// A new process gets the update broadcast before any onUpdate.
		ReflectionHelpers.setStaticField(MainWidgetActivity.class, "dim", 0);
		App.app().sendBroadcast(new Intent(MainWidgetActivity.INTENT_UPDATE));
		App.settle();
		// Even with dim reset to 0, the redraw must come out as wide as the first chart.
		assertEquals(first.getWidth(), chart(widgets.getViewFor(id)).getWidth());
	}
}
