package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host here: `mvn -q test -Dtest=StartApp`. Launches the
 * manifest's launcher, runs the service it asked for, lets the loaders finish, prints the title
 * and the rows shown and writes the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = App.app().getPackageManager().getLaunchIntentForPackage(App.app().getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = App.launch(main, launcher).get();

		System.out.println("Title: " + activity.getTitle());
		ListView list = activity.findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		System.out.println("Rows shown: " + rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			StringBuilder line = new StringBuilder();
			View row = rows.getView(i, null, list);
			for (int id : new int[] { R.id.ecriture_date, R.id.ecriture_dest, R.id.ecriture_descr,
					R.id.ecriture_montant, R.id.ecriture_solde }) {
				line.append(((TextView) row.findViewById(id)).getText()).append(" | ");
			}
			System.out.println(line);
		}

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
