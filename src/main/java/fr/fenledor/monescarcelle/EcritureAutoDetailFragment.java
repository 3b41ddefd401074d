package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a single EcritureAuto detail screen. This fragment is
 * either contained in a {@link EcritureAutoListActivity} in two-pane mode (on
 * tablets) or a {@link EcritureAutoDetailActivity} on handsets.
 */
public class EcritureAutoDetailFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	public static final String ARG_TWOPANE = "twopane";

	/**
	 * Loaded only when ARG_ITEM_ID is given, but onCreateView reads it without a check, so every
	 * caller must pass that argument.
	 */
	private EcritureAuto ecritureAuto;
	private EditText montant, description;
	private Spinner compte, categorie, moyen, periodicite, sousCategorie;
	private DatePicker date;
	private Calendar cal = Calendar.getInstance();
	private ArrayAdapter<Compte> adapterCompte, adapterCategorie;
	private ArrayAdapter<Categorie> adapterSousCategorie;
	private Activity activity;
	private boolean onePane = false;

	private ActionMode mActionMode;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public EcritureAutoDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		activity = getActivity();

		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// The id arrives as a string. The list activity sends "0" for a new entry, and
			// Long.valueOf throws on text that is not a number.
			ecritureAuto = EcritureAuto.get(Long.valueOf(getArguments()
					.getString(ARG_ITEM_ID)));
		}

		// Utilisation du mode contextuel sur la version tablette
		if (!getArguments().containsKey(ARG_TWOPANE)
				|| getArguments().getBoolean(ARG_TWOPANE) != true) {
			// Single-pane covers a missing ARG_TWOPANE as well as false. Only here does the edit
			// action mode open at once and offer Delete.
			onePane = true;

			mActionMode = getActivity().startActionMode(mActionModeCallback);
			mActionMode.setTitle(R.string.ecritureauto_modification);

			CustomizeActionMode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ecritureauto_detail,
				container, false);

		montant = (EditText) rootView.findViewById(R.id.ecritureauto_montant);
		// String.valueOf(double) gives "12.5" for 12.5. check_modified compares against the same
		// format, so typing "12.50" counts as a change.
		montant.setText(String.valueOf(ecritureAuto.getMontant()));

		description = (EditText) rootView
				.findViewById(R.id.ecritureauto_description);
		description.setText(ecritureAuto.getDescription());

		date = (DatePicker) rootView.findViewById(R.id.ecritureauto_date);
		// cal keeps the stored date. check_modified compares the picker against it, and save()
		// rewrites only year, month and day in it, so the stored time of day is kept.
		cal.setTime(ecritureAuto.getDate());
		// DatePicker and Calendar both count months from 0, so no shift is needed.
		date.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);

		compte = (Spinner) rootView.findViewById(R.id.ecritureauto_compte);
		adapterCompte = new ArrayAdapter<Compte>(activity,
				android.R.layout.simple_spinner_item, Compte.getList_bancaire()
						.values().toArray(new Compte[0]));
		adapterCompte
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		compte.setAdapter(adapterCompte);
		compte.setSelection(adapterCompte.getPosition(Compte
				.get(ecritureAuto.getIdCompte1())));

		moyen = (Spinner) rootView.findViewById(R.id.ecritureauto_moyen);
		// The spinner position is the stored type index; save() writes the position back
		// unchanged.
		moyen.setSelection(ecritureAuto.getTypeIndex());

		periodicite = (Spinner) rootView.findViewById(R.id.ecritureauto_periodicite);
		periodicite.setSelection(ecritureAuto.getPeriodicite());
		
		Compte[] l = Compte.getList().values().toArray(new Compte[0]);
		// Arrays.sort uses Compte's natural order, so Compte must be Comparable.
		Arrays.sort(l);
		adapterCategorie = new ArrayAdapter<Compte>(activity,
				android.R.layout.simple_spinner_item, l);
		adapterCategorie
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sousCategorie = (Spinner) rootView
				.findViewById(R.id.ecritureauto_sous_categorie);

		categorie = (Spinner) rootView.findViewById(R.id.ecritureauto_categorie);
		categorie.setAdapter(adapterCategorie);
		categorie.setSelection(adapterCategorie.getPosition(Compte
				.get(ecritureAuto.getIdCompte2())));
		// This fires whenever the category changes, including the first selection. Each time it
		// rebuilds the sub-category list and tries to reselect the stored sub-category.
		categorie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Gestion des sous-compte à partir du compte sélectionné
				Compte c = (Compte) categorie.getItemAtPosition(position);
				List<Categorie> list = Categorie.getByCompte(c.getId());
				// When the account has no sub-categories, an empty list keeps sort and the adapter
				// working. The spinner then has no selected item, which check_modified and save()
				// both handle.
				if (list==null) list = new ArrayList<Categorie>();
				Collections.sort(list);
				adapterSousCategorie = new ArrayAdapter<Categorie>(activity,
						android.R.layout.simple_spinner_item, list);
				adapterSousCategorie
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sousCategorie.setAdapter(adapterSousCategorie);
				sousCategorie.setSelection(adapterSousCategorie
						.getPosition(Categorie.get(ecritureAuto
								.getIdCategorie())));
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		return rootView;
	}

	/**
	 * Returns true if any field differs from the stored entry. Every field is checked without
	 * stopping early.
	 */
	private boolean check_modified() {
		boolean ret = false;
		if (!compte.getSelectedItem().equals(Compte.get(ecritureAuto.getIdCompte1())))
			ret=true;
		if (moyen.getSelectedItemPosition() != ecritureAuto.getTypeIndex())
			ret=true;
		if (periodicite.getSelectedItemPosition() != ecritureAuto.getPeriodicite())
			ret=true;
		if (!categorie.getSelectedItem().equals(Compte.get(ecritureAuto.getIdCompte2())))
			ret=true;
		// Skipped when the sub-category spinner is empty, so an empty list never counts as a
		// change.
		if (sousCategorie.getSelectedItem() != null) {
			if (!sousCategorie.getSelectedItem().equals(Categorie.get(ecritureAuto.getIdCategorie())))
				ret=true;
		}
		if (!montant.getText().toString().equals(String.valueOf(ecritureAuto.getMontant())))
			ret=true;
		if (!description.getText().toString().equals(ecritureAuto.getDescription()))
			ret=true;
		if (cal.get(Calendar.YEAR) != date.getYear())
			ret=true;
		if (cal.get(Calendar.MONTH) != date.getMonth())
			ret=true;
		if (cal.get(Calendar.DAY_OF_MONTH) != date.getDayOfMonth())
			ret=true;
		
		return ret;
	}
	
	@Override
	public void onDetach() {
		try {
			// In two-pane mode only, leaving an edited entry opens an action mode titled as
			// modified, so the edit can still be saved. The catch lets detaching reach
			// super.onDetach() even if reading the views throws.
			if (check_modified() && onePane!=true) {
				mActionMode = getActivity().startActionMode(mActionModeCallback);
				mActionMode.setTitle(R.string.ecritureauto_modifiee);
				mActionMode.setSubtitle(description.getText().toString() + " ("
						+ montant.getText().toString() + ")");
				CustomizeActionMode();
			}
		} catch (Exception e) {

		}
		super.onDetach();
	}

	/**
	 * Callback du menu contextuel
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.save, menu);

			// Bouton Effacer affiché seulement hors version tablette
			if (onePane)
				menu.findItem(R.id.menu_delete).setVisible(true);
			// Returning true is what lets the action mode start.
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
		public boolean onActionItemClicked(final ActionMode mode,
				MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_save:
				try {
					save();
				} catch (NumberFormatException e) {
					// An unreadable amount keeps the form open.
					Toast.makeText(activity, R.string.montant_invalide, Toast.LENGTH_SHORT).show();
					return true;
				}
				// Finishing the mode runs onDestroyActionMode, which also closes the activity in
				// single-pane mode.
				mode.finish(); // Action picked, so close the CAB
				return true;
			case R.id.menu_delete:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.ecritureauto_delete);
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		ecritureAuto.delete(activity);
		        		// Closing the mode after deleting also leaves the detail activity in
		        		// single-pane mode.
		        		mode.finish();
		        	}
		    	});
		    	builder.setNegativeButton(R.string.cancel, null);
		    	builder.create().show();
		    	return true;
			default:
				return false;
			}
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Si mode sur tablette, il faut sortir de l'activity également
			if (onePane)
				getActivity().finish();
			mActionMode = null;
		}
	};

	/**
	 * Modifie le texte du bouton annuler
	 */
	private void CustomizeActionMode() {
		// Customize the button text
		int closeButtonId = Resources.getSystem().getIdentifier(
				"action_mode_close_button", "id", "android");
		if (closeButtonId != 0) {
			View v = getActivity().findViewById(closeButtonId);
			if (v instanceof LinearLayout) {
				// Only a close button laid out as a LinearLayout with a text label as its second child
				// is relabelled.
				LinearLayout g = (LinearLayout) v;
				View child = g.getChildAt(1);
				if (child instanceof TextView) {
					TextView tv = (TextView) child;
					tv.setText(R.string.cancel);
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.delete, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.ecritureauto_delete);
			builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int id) {
	        		ecritureAuto.delete(activity);
	        		// In two-pane mode the list activity is reopened after deleting.
	        		if (onePane!=true)
	        			NavUtils.navigateUpTo(activity, new Intent(activity, EcritureAutoListActivity.class));
	        	}
	    	});
	    	builder.setNegativeButton(R.string.cancel, null);
	    	builder.create().show();
	    	return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	public void save() {
		// parseDouble throws NumberFormatException on empty or non-numeric text, before anything is
		// set on the object. A comma decimal is read as a point.
		double montant = Double.parseDouble(this.montant.getText().toString().replace(',', '.'));
		ecritureAuto.setDescription(description.getText().toString());
		ecritureAuto
				.setMontant(montant);

		ecritureAuto
				.setIdCompte1(((Compte) compte.getSelectedItem()).getId());
		ecritureAuto.setIdCompte2(((Compte) categorie.getSelectedItem())
				.getId());
		if (sousCategorie.getSelectedItem()!=null)
			ecritureAuto
				.setIdCategorie(((Categorie) sousCategorie.getSelectedItem()).getId());
		else
			ecritureAuto.setIdCategorie(0L);
		ecritureAuto.setIndexType(moyen.getSelectedItemPosition());
		ecritureAuto.setPeriodicite(periodicite.getSelectedItemPosition());
		// Only year, month and day are replaced, so the time of day from the loaded date is kept
		// in the saved milliseconds.
		cal.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
		ecritureAuto.setDate(cal.getTimeInMillis());

		ecritureAuto.save(activity);
	}
}
