/*
 * Shows the app's preference screen in a fragment that fills the activity's content, with an up
 * button that goes back to the entry list. The account preference gets its choices at runtime from
 * Compte.getList_bancaire(): each account's description is a label, and its id is the stored
 * value.
 */
package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import fr.fenledor.monescarcelle.object.Compte;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		// replace, not add, swaps out any fragment already in the content container, so only one
		// preference fragment is shown there.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new PrefsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retour = false;

		switch (item.getItemId()) {

		case android.R.id.home:
			Intent intent = new Intent(this, EcritureListActivity.class);
			// CLEAR_TOP clears the activities above an existing EcritureListActivity in the task,
			// so going up does not pile a new list on top of the settings screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			retour = true;
			break;
			
		default:
			retour = super.onOptionsItemSelected(item);
			break;
		}

		return retour;
	}

	public static class PrefsFragment extends PreferenceFragment {

		private static final String TAG = "PrefsFragment";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			
	        //find the correct list 
			ListPreference listPreferenceCompte = (ListPreference) findPreference("preferences_compte");
			
			// Both arrays are sized from the same account collection and filled in one loop, so
			// entries[i] and entryValues[i] always describe the same account, and the preference
			// stores the id string of the chosen label.
			CharSequence[] entries = new String[Compte.getList_bancaire().size()];
			CharSequence[] entryValues = new String[Compte.getList_bancaire().size()];

			int i = 0;
			for(Compte c : Compte.getList_bancaire().values()) {
				entries[i] = c.getDescription();
				entryValues[i] = String.valueOf(c.getId());
				i++;
			}

			listPreferenceCompte.setEntries(entries);
			listPreferenceCompte.setEntryValues(entryValues);
			
		}
	}

}
