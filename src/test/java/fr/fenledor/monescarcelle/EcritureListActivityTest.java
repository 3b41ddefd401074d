package fr.fenledor.monescarcelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;

import java.text.NumberFormat;

@RunWith(RobolectricTestRunner.class)
public class EcritureListActivityTest {
	private long courses;
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		App.reset();
		courses = App.compte("Courses", Compte.DEPENSES, 0);
		App.ecriture(now - 2 * App.DAY, -30.0, 1, courses, 0, "Marché");
		App.ecriture(now - App.DAY, -20.0, 1, courses, 0, "Boulangerie");
		App.ecriture(now - 200 * App.DAY, -99.0, 1, courses, 0, "Ancienne");
	}

	private ListView list(EcritureListActivity activity) {
		return ((EcritureListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.ecriture_list)).getListView();
	}

	@Test
	public void launcherOpensAccountOneAndListsItsEntries() {
		EcritureListActivity activity = App.launch(EcritureListActivity.class, null).get();

		assertEquals("Pointée (" + NumberFormat.getCurrencyInstance().format(0) + ")", activity.getTitle().toString());
		ListView list = list(activity);
		assertEquals(2, list.getAdapter().getCount());
		Ecriture newest = Ecriture.get(list.getAdapter().getItemId(0));
		assertEquals("Boulangerie", newest.getDescription());
		assertNotNull(list.getAdapter().getView(0, null, list));
	}
}
