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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;

/**
 * A fragment representing a single Categorie detail screen. This fragment is
 * either contained in a {@link CategorieListActivity} in two-pane mode (on
 * tablets) or a {@link CategorieDetailActivity} on handsets.
 */
public class CategorieDetailFragment extends Fragment {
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
	 * The categorie this fragment is presenting.
	 */
	private Categorie categorie;
	private EditText description;
	private Spinner compte;

	private ArrayAdapter<Compte> madapter;
	private Activity activity;
	private boolean onePane=false;
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CategorieDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
		setHasOptionsMenu(true);
		// The id is parsed as a long, so a non-numeric string throws NumberFormatException. The
		// list activity passes "0" for a newly created categorie.
		if (getArguments().containsKey(ARG_ITEM_ID)) {
			categorie = Categorie.get(Long.valueOf(getArguments().getString(ARG_ITEM_ID)));
		}
		// One-pane mode starts editing immediately. Two-pane mode only starts an action mode in
		// onDetach, and only if there are unsaved changes.
		if(!getArguments().containsKey(ARG_TWOPANE) || !getArguments().getBoolean(ARG_TWOPANE)){
			onePane=true;
			mActionMode = getActivity().startActionMode(mActionModeCallback);
			mActionMode.setTitle(R.string.categorie_modification);
			CustomizeActionMode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_categorie_detail, container, false);

		description = (EditText) rootView
				.findViewById(R.id.categorie_description);
		description.setText(categorie.getDescription());
		
		// The spinner offers only the accounts in Compte.getList_autre(), in that map's iteration
		// order. getPosition returns -1 when the categorie's compte is not among them.
		madapter = new ArrayAdapter <Compte> (activity,android.R.layout.simple_spinner_item,Compte.getList_autre ().values().toArray(new Compte[0]));
		madapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		compte = (Spinner) rootView.findViewById(R.id.categorie_compte);
		compte.setAdapter(madapter);
		compte.setSelection(madapter.getPosition(Compte.get(categorie.getId_compte())));

		return rootView;
	}
	/**
	 * Returns true when either the selected compte or the description text differs from the stored
	 * categorie. Nothing is written here.
	 */
	private boolean check_modified(){
		boolean ret=false;
		if(!this.compte.getSelectedItem().equals(Compte.get(categorie.getId_compte()))){
			ret=true;
		}	
		if(!this.description.getText().toString().equals(categorie.getDescription())){
			ret=true;
		}
		return ret;
	}
	/**
	 * In two-pane mode, leaving with unsaved edits (for example by selecting another categorie)
	 * reopens a "modified" action mode, so the edits can still be saved. Its subtitle is "compte /
	 * description". Any exception during this check is discarded, so super.onDetach always runs.
	 */
	@Override
	public void onDetach () {
		try{
			if(this.check_modified()){
				if(!onePane){
					mActionMode = getActivity().startActionMode(mActionModeCallback);
					mActionMode.setTitle(R.string.categorie_modifiee);
					mActionMode.setSubtitle(this.compte.getSelectedItem().toString()+" / "+this.description.getText().toString());
					CustomizeActionMode();
				}
			}
		}catch (Exception e) {
		}

		super.onDetach ();
	}
	/**
	 * Relabels the action mode's close button with the app's cancel string. It looks up the
	 * platform id "action_mode_close_button" and expects a LinearLayout whose second child is a
	 * TextView. If the id, view or child is missing or of another kind, nothing changes.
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
	 * Copies the form back into categorie, then persists it through the host activity. The spinner
	 * must have a selected Compte, or the cast and getId fail.
	 */
	public void save(){
		categorie.setDescription(this.description.getText().toString());
		categorie.setId_compte(((Compte)compte.getSelectedItem()).getId());
		categorie.save(activity);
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
	                save();
	                mode.finish(); // Action picked, so close the CAB
	                return true;
	            default:
	                return false;
	        }
	    }

	    // Called when the user exits the action mode
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	// In one-pane mode this fragment fills the screen, so ending the action mode by save
	    	// or close also finishes the host activity.
	    	if(onePane)
	    		getActivity().finish();
	        mActionMode = null;
	    }
	};
	

}
