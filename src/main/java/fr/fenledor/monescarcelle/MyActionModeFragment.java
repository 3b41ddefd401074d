/*
 * Base fragment for editing screens. After creation it checks the subclass's check_modified every
 * 500 ms through a Handler. Once a change is found it opens an action mode with a save item and
 * relabels that mode's close button. Choosing save calls the subclass's save and ends the mode.
 * Whenever the mode ends, the activity finishes in one-pane layout or the fragment is detached
 * otherwise.
 */
package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract public class MyActionModeFragment extends Fragment {
		
	protected Activity activity;
	protected Fragment frag;
	protected int actionModeTitle;
	private ActionMode mActionMode=null;
	public static final String ARG_TWOPANE = "twopane";
	public static final String ARG_ITEM_ID = "item_id";
	protected boolean onePane=false;
	private Handler myHandler;
	// Polls until the content is modified, then shows the save action mode
	private Runnable myRunnable=new Runnable() {
        @Override
		public void run() {
			if (check_modified()) {
				mActionMode=getActivity().startActionMode(mActionModeCallback);
				mActionMode.setTitle(actionModeTitle);
				CustomizeActionMode();
			} else {
				// Reposting keeps the poll going; once a change is found nothing reposts, so
				// polling stops.
				myHandler.postDelayed(this, 500);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=this.getActivity();
		setHasOptionsMenu(true);
		frag=this;
		myHandler=new Handler();
		myHandler.postDelayed(myRunnable, 500);
	}
	
	@Override
	public void onDetach() {
		// Removing the pending runnable keeps it from running after detach, when getActivity()
		// returns null.
		if(myHandler!=null)
			myHandler.removeCallbacks(myRunnable);
		if(mActionMode != null) {
			mActionMode.finish();
		}
		super.onDetach();
	}
	
	// Relabels the action mode close button as "cancel"
	private void CustomizeActionMode() {
		// getIdentifier returns 0 when the platform has no such id, so the relabeling is then
		// skipped.
		final int ID = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		if (ID != 0){
			final View v = getActivity().findViewById(ID);
			if (v instanceof LinearLayout) {
				LinearLayout actionMode=(LinearLayout) v;
				// The label is taken to be the second child; the instanceof checks skip layouts
				// that differ.
				View t=actionMode.getChildAt(1);
				if(t instanceof TextView)
					((TextView) t).setText(R.string.cancel);
			}
		}
	}
	
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		public boolean onCreateActionMode(ActionMode mode,
				Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.save, menu);
			return true;
		}
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false; // Return false if nothing is done
		}

		public boolean onActionItemClicked(ActionMode mode,	MenuItem item) {
			boolean res=false;
			switch (item.getItemId()) {
			case R.id.menu_save:
				save();
				mode.finish();
				res=true;
			}
			return res;
		}
		public void onDestroyActionMode(ActionMode mode) {
			try {
				if(onePane)
					activity.finish();
				else
					((FragmentActivity)activity).getSupportFragmentManager().beginTransaction().detach(frag).commit();
			} catch (Exception e) {
				// do nothing
			}
			// Clearing the field lets onDetach skip finishing a mode that has already ended.
			mActionMode = null;
		}
	};
	
	abstract void save();

	protected abstract boolean check_modified();
}
