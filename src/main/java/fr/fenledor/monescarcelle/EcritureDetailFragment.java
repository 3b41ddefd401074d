package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Edit form for one Ecriture as seen from one account (compteId). Amount, source and destination
 * are all read relative to that account. In single pane the save action mode opens at once, and
 * closing it ends the activity. In two-pane mode it opens only when the fragment is detached with
 * unsaved changes.
 */
public class EcritureDetailFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	public static final String ARG_COMPTE_ID = "compte_id";
	public static final String ARG_TWOPANE = "twopane";

	private ArrayAdapter<Compte> adapterCompte;
	private ArrayAdapter<Compte> adapterCategorie;
	private ArrayAdapter<Categorie> adapterSousCategorie;

	/**
	 * The Ecriture this fragment is presenting.
	 */
	private Ecriture ecriture;

	private long compteId = 1;
	private EditText montant;
	private EditText description;
	private DatePicker date;
	private Spinner compte;
	private Spinner categorie;
	private Spinner sousCategorie;
	private Spinner moyen;
	private Calendar cal = Calendar.getInstance();
	private Activity activity;
	private ActionMode mActionMode;

	private boolean onePane = false;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public EcritureDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		activity = getActivity();

		if ((getArguments().containsKey(ARG_ITEM_ID))
				&& (getArguments().getString(ARG_ITEM_ID) != null)) {
			this.ecriture = Ecriture.get(Long.valueOf(getArguments().getString(
					ARG_ITEM_ID)));
		} else {
			this.ecriture = new Ecriture();
		}

		// An absent or zero account argument falls back to the "preferences_compte" preference,
		// defaulting to "1". A non-numeric stored value makes parseLong throw.
		if ((getArguments().containsKey(ARG_COMPTE_ID))
				&& (getArguments().getLong(ARG_COMPTE_ID) != 0)) {
			this.compteId = getArguments().getLong(ARG_COMPTE_ID);
		} else {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			this.compteId = Long.parseLong(preferences.getString(
					"preferences_compte", "1"));
		}

		// A missing ARG_TWOPANE counts as single pane.
		if (!(getArguments().containsKey(ARG_TWOPANE)
				&& getArguments().getBoolean(ARG_TWOPANE))) {
			// Start the CAB using the ActionMode.Callback
			onePane = true;
			mActionMode = getActivity().startActionMode(mActionModeCallback);
			mActionMode.setTitle(R.string.ecriture_modification);
			CustomizeActionMode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_ecriture_detail, container, false);

		this.montant = (EditText) rootView.findViewById(R.id.ecriture_montant);
		this.montant.setText(String.valueOf(ecriture.getMontant(compteId)));

		this.description = (EditText) rootView
				.findViewById(R.id.ecriture_description);
		this.description.setText(ecriture.getDescription());

		this.date = (DatePicker) rootView.findViewById(R.id.ecriture_date);
		// cal keeps the loaded date until save(), because check_modified() compares the picker
		// against it. Nothing may change cal before then.
		this.cal.setTime(ecriture.getDate());

		this.date
				.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

		this.compte = (Spinner) rootView.findViewById(R.id.ecriture_compte);

		this.adapterCompte = new ArrayAdapter<Compte>(activity,
				android.R.layout.simple_spinner_item, Compte.getList_bancaire()
						.values().toArray(new Compte[0]));

		this.adapterCompte
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.compte.setAdapter(adapterCompte);
		this.compte.setSelection(this.adapterCompte.getPosition(Compte
				.get(ecriture.getSource(compteId))));

		// Only a nonzero account argument locks the account choice.
		if ((getArguments().containsKey(ARG_COMPTE_ID))
				&& (getArguments().getLong(ARG_COMPTE_ID) != 0)) {
			this.compte.setEnabled(false);
		}

		this.moyen = (Spinner) rootView.findViewById(R.id.ecriture_moyen);
		this.moyen.setSelection(ecriture.getTypeIndex());

		Compte[] comptes = Compte.getList().values().toArray(new Compte[0]);
		Arrays.sort(comptes);
		this.adapterCategorie = new ArrayAdapter<Compte>(activity,
				android.R.layout.simple_spinner_item, comptes);

		this.adapterCategorie
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		this.sousCategorie = (Spinner) rootView
				.findViewById(R.id.ecriture_sous_categorie);
		this.categorie = (Spinner) rootView.findViewById(R.id.ecriture_categorie);
		this.categorie.setAdapter(this.adapterCategorie);

		this.categorie.setSelection(this.adapterCategorie.getPosition(Compte
				.get(ecriture.getDest(compteId))));

		// Every destination change rebuilds the sub-category adapter from that account's
		// categories. A null list becomes an empty one, which leaves no selected sub-category. The
		// entry's stored category is preselected when the new list contains it.
		this.categorie.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Compte c = (Compte) categorie.getItemAtPosition(position);

				List<Categorie> l = Categorie.getByCompte(c.getId());
				if (l == null) {
					l = new ArrayList<Categorie>();
				}

				Collections.sort(l);

				adapterSousCategorie = new ArrayAdapter<Categorie>(activity,
						android.R.layout.simple_spinner_item, l);

				adapterSousCategorie
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				sousCategorie.setAdapter(adapterSousCategorie);

				sousCategorie.setSelection(adapterSousCategorie
						.getPosition(Categorie.get(ecriture.getIdCategorie())));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// On autorise la modification que si non pointé
		boolean enable = true;
		// A pointée entry is shown read-only. This runs after the account lock above, which it
		// keeps.
		if (ecriture.isPointee()) {
			enable = false;
		}

		this.montant.setEnabled(enable);
		this.description.setEnabled(enable);
		this.date.setEnabled(enable);
		this.compte.setEnabled(enable && this.compte.isEnabled());
		this.moyen.setEnabled(enable);
		this.categorie.setEnabled(enable);
		this.sousCategorie.setEnabled(enable);

		return rootView;
	}

	/**
	 * Compares the form field by field with the loaded entry. The amount is compared as text: a
	 * stored 12.5 reads "12.5", so typing "12.50" counts as a change. Calendar and DatePicker both
	 * number months from 0, so month values compare directly.
	 */
	private boolean check_modified() {
		boolean modified = false;

		if (!this.compte.getSelectedItem().equals(
				Compte.get(ecriture.getSource(compteId)))) {
			modified = true;
		}

		if (this.moyen.getSelectedItemPosition() != ecriture.getTypeIndex()) {
			modified = true;
		}

		if (!this.categorie.getSelectedItem().equals(
				Compte.get(ecriture.getDest(compteId)))) {
			modified = true;
		}

		// An empty sub-category list gives a null selection, which is skipped here.
		if (this.sousCategorie.getSelectedItem() != null)
			if (!this.sousCategorie.getSelectedItem().equals(
					Categorie.get(ecriture.getIdCategorie()))) {
				modified = true;
			}

		if (!this.montant.getText().toString()
				.equals(String.valueOf(ecriture.getMontant(compteId)))) {
			modified = true;
		}

		if (!this.description.getText().toString()
				.equals(ecriture.getDescription())) {
			modified = true;
		}
		
		if(cal.get(Calendar.YEAR) != date.getYear()) {
			modified = true;
		}
		
		if(cal.get(Calendar.MONTH) != date.getMonth()) {
			modified = true;
		}
		
		if(cal.get(Calendar.DAY_OF_MONTH) != date.getDayOfMonth()) {
			modified = true;
		}

		return modified;
	}

	/**
	 * In two-pane mode, leaving an edited entry raises a "modified" action mode so the edits can
	 * still be saved through this fragment's save(). Any exception during the check is swallowed,
	 * so super.onDetach() always runs.
	 */
	@Override
	public void onDetach() {

		// Check if modified
		try {
			if (check_modified() && !onePane) {
				// Start the CAB using the ActionMode.Callback
				mActionMode = getActivity().startActionMode(mActionModeCallback);
				mActionMode.setTitle(R.string.ecriture_modifiee);
				mActionMode.setSubtitle(this.description.getText().toString()
						+ " (" + this.montant.getText().toString() + ")");
				CustomizeActionMode();
			}
		} catch (Exception e) {
		}

		super.onDetach();
	}

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.save, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean ret = true;
			switch (item.getItemId()) {
			case R.id.menu_save:
				try {
					save();
				} catch (NumberFormatException e) {
					// An unreadable amount keeps the form open.
					Toast.makeText(activity, R.string.montant_invalide, Toast.LENGTH_SHORT).show();
					break;
				}
				mode.finish(); // Action picked, so close the CAB
				break;
			default:
				ret = false;
				break;
			}
			return ret;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
			// Only in single pane does closing the mode, by save or cancel, finish the host
			// activity.
			if (onePane) {
				getActivity().finish();
			}
			
			mActionMode = null;
		}
	};

	/**
	 * Relabels the system close button of the action mode. This relies on the platform id
	 * "action_mode_close_button" and on its second child being a TextView. When the id is missing,
	 * or the view or its child is of another kind, nothing changes.
	 */
	private void CustomizeActionMode() {
		// Replace the text of the action mode close button
		int buttonId = Resources.getSystem().getIdentifier(
				"action_mode_close_button", "id", "android");

		if (buttonId != 0) {
			View v = getActivity().findViewById(buttonId);
			if (v instanceof LinearLayout) {
				View child = ((LinearLayout) v).getChildAt(1);
				if (child instanceof TextView) {
					((TextView) child).setText(R.string.cancel);
				}
			}
		}
	}

	public void save() {
		// update ecriture

		// An empty or non-numeric amount makes parseDouble throw before anything is set on the
		// entry. A comma decimal is read as a point.
		double montant = Double.parseDouble(this.montant.getText().toString().replace(',', '.'));
		this.ecriture.setDescription(this.description.getText().toString());
		this.ecriture.setMontant(montant);

		this.ecriture.setIdCompte1(((Compte) this.compte.getSelectedItem())
				.getId());
		this.ecriture.setIdCompte2(((Compte) this.categorie.getSelectedItem())
				.getId());

		if (this.sousCategorie.getSelectedItem() != null) {
			this.ecriture
					.setIdCategorie(((Categorie) this.sousCategorie
							.getSelectedItem()).getId());
		} else {
			// Without a sub-category, the entry stores category id 0.
			this.ecriture.setIdCategorie(0L);
		}

		// The payment method is stored as the spinner position, so the order of that spinner's
		// entries must match the type index.
		this.ecriture.setIndexType(this.moyen.getSelectedItemPosition());

		// set(year, month, day) leaves hour, minute and second as loaded, so the saved timestamp
		// keeps the original time of day.
		this.cal.set(this.date.getYear(), this.date.getMonth(),
				this.date.getDayOfMonth());

		this.ecriture.setDate(this.cal.getTimeInMillis());

		this.ecriture.save(activity);
	}

}
