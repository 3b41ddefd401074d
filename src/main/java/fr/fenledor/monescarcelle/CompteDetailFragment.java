package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.fenledor.monescarcelle.object.Compte;

/**
 * A fragment representing a single Compte detail screen. This fragment is
 * either contained in a {@link CompteListActivity} in two-pane mode (on
 * tablets) or a {@link CompteDetailActivity} on handsets.
 */
public class CompteDetailFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	/**
	 * When this argument is absent or false, the fragment is in one-pane mode. It opens the save
	 * action mode at creation and finishes the host activity when that mode closes.
	 */
	public static final String ARG_TWOPANE = "twopane";

	/**
	 * The compte this fragment is presenting.
	 */
	private Compte compte;
	private EditText description;
	private EditText budget;
	private EditText solde;
	private Spinner type;
	private Activity activity;
	private boolean onePane=false;
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CompteDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		setHasOptionsMenu(true);
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			// The id is parsed as a long, so a non-numeric string throws NumberFormatException.
			// The list activity passes "0" for a newly created compte.
			compte = Compte.get(Long.valueOf(getArguments().getString(ARG_ITEM_ID)));
		}
		// One-pane mode starts editing immediately. Two-pane mode only starts an action mode in
		// onDetach, and only if there are unsaved changes.
		if(!getArguments().containsKey(ARG_TWOPANE) || !getArguments().getBoolean(ARG_TWOPANE)){
			onePane=true;
			mActionMode = getActivity().startActionMode(mActionModeCallback);
			mActionMode.setTitle(R.string.compte_modification);
			CustomizeActionMode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_compte_detail, container, false);

		description = (EditText) rootView
				.findViewById(R.id.compte_description);
		description.setText(compte.getDescription());
		budget = (EditText) rootView
				.findViewById(R.id.compte_budget);
		// The budget field displays and edits the pointee value, not a separate budget.
		budget.setText(String.valueOf(compte.getPointee()));
		solde = (EditText) rootView
				.findViewById(R.id.compte_solde);
		solde.setText(String.valueOf(compte.getSolde()));
		type = (Spinner) rootView
				.findViewById(R.id.compte_type);
		// The spinner position is taken as the type index, so the spinner's entries must stay in
		// the same order as Compte's type indexes.
		type.setSelection(compte.getTypeIndex());
		return rootView;
	}
	/**
	 * Numbers are compared as text against String.valueOf of the stored double. For example, a
	 * stored 12.5 shows as "12.5", and retyping it as "12.50" counts as modified.
	 */
	private boolean check_modified(){
		boolean ret=false;
		if(this.type.getSelectedItemPosition()!=compte.getTypeIndex()){
			ret=true;
		}	
		if(!this.budget.getText().toString().equals(String.valueOf(compte.getPointee()))){
			ret=true;
		}	
		if(!this.solde.getText().toString().equals(String.valueOf(compte.getSolde()))){
			ret=true;
		}
		if(!this.description.getText().toString().equals(compte.getDescription())){
			ret=true;
		}
		return ret;
	}
	/**
	 * In two-pane mode, leaving with unsaved edits reopens a "modified" action mode titled with
	 * the description, so the edits can still be saved. Any exception during the check is
	 * discarded, so super.onDetach always runs.
	 */
	@Override
	public void onDetach () {
		try{
			
			if(this.check_modified()){
				if(!onePane){
					mActionMode = getActivity().startActionMode(mActionModeCallback);
					mActionMode.setTitle(R.string.compte_modifie);
					mActionMode.setSubtitle(this.description.getText().toString());
					CustomizeActionMode();
				}
			}
		}catch (Exception e) {
		}
		super.onDetach ();
	}
	/**
	 * Relabels the action mode's close button with the app's cancel string through the platform id
	 * "action_mode_close_button". It assumes a LinearLayout whose second child is a TextView, and
	 * does nothing if any of these is missing or of another kind.
	 */
	private void CustomizeActionMode(){
		TextView close_action_button ;
		int resourceId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		if (resourceId != 0) {
		    View closeMode = getActivity().findViewById(resourceId);
		    if ( closeMode instanceof LinearLayout ) {
		            LinearLayout l = (LinearLayout) closeMode;
		            View child = l.getChildAt(1);
		            if(child instanceof TextView){
		            	close_action_button = (TextView) child;
		            	close_action_button.setText(R.string.cancel);
		            }
		    }
		}
	}
	/**
	 * A comma decimal such as "12,5" is read as "12.5". Empty or non-numeric text makes parseDouble
	 * throw NumberFormatException before anything is set on compte.
	 */
	public void save(){
		double budget = Double.parseDouble(this.budget.getText().toString().replace(',', '.'));
		double solde = Double.parseDouble(this.solde.getText().toString().replace(',', '.'));
		compte.setDescription(this.description.getText().toString());
		compte.setPointee(budget);
		compte.setSolde(solde);
		compte.setIndexType(this.type.getSelectedItemPosition());
		compte.save(activity);
	}
	private ActionMode mActionMode;
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		
		// Called when the action mode is created; startActionMode() was called
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        // Inflate a menu resource providing context menu items
	        MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.save, menu);
		        	
	        return true;
	    }

	    // Called each time the action mode is shown. Always called after onCreateActionMode, but
	    // may be called multiple times if the mode is invalidated.
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

	        // Returning false tells the framework the menu was not changed on this pass.
	        return false; // Return false if nothing is done
	    }

	    // Called when the user selects a contextual menu item
	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.menu_save:
	                try {
	                	save();
	                } catch (NumberFormatException e) {
	                	// An unreadable number keeps the form open.
	                	Toast.makeText(activity, R.string.montant_invalide, Toast.LENGTH_SHORT).show();
	                	return true;
	                }
	                mode.finish(); // Action picked, so close the CAB
	                return true;
	            default:
	                return false;
	        }
	    }

	    // Called when the user exits the action mode
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	// In one-pane mode this fragment fills the screen, so ending the action mode also
	    	// finishes the host activity.
	    	if(onePane)
	    		getActivity().finish();
	        mActionMode = null;
	    }
	};

}
