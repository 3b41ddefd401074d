/*
 * Turns a list of category ids into rows of line_categorie, each showing the category's
 * description and the description of the account it belongs to. Each time a row is drawn, the ids
 * are looked up through Categorie.get and Compte.get, so the rows show those objects as they are
 * at draw time.
 */
package fr.fenledor.monescarcelle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fenledor.monescarcelle.R;
import fr.fenledor.monescarcelle.object.Categorie;
import fr.fenledor.monescarcelle.object.Compte;

import java.util.ArrayList;
import java.util.List;

public class CategorieAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Long> mListE;

	/* Constructeur */
	public CategorieAdapter(Context context, List<Long> list) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (list != null) {
			mListE = list;
		} else {
			mListE = new ArrayList<Long>();
		}
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the id list and calls notifyDataSetChanged so attached views redraw their rows.
	 */
	public void setList(List<Long> l) {
		this.mListE = l;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mListE.size();
	}

	public Object getItem(int position) {
		return mListE.get(position);
	}

	/**
	 * The stored id itself is the item id, so a click listener gets the category id rather than
	 * the position.
	 */
	public long getItemId(int position) {
		return mListE.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layoutItem;

		// (1) : Réutilisation des layouts
		if (convertView == null) {
			// Initialisation de l'item
			layoutItem = (LinearLayout) mInflater.inflate(R.layout.line_categorie, parent, false);
		} else {
			// A recycled row is reused as it is, and both text fields are written again below, so
			// no text from its previous category remains.
			layoutItem = (LinearLayout) convertView;
		}

		TextView mDescr = (TextView) layoutItem.findViewById(R.id.categorie_descr);
		TextView mCompte = (TextView) layoutItem.findViewById(R.id.categorie_compte);

		Categorie C = Categorie.get(mListE.get(position));
		mDescr.setText(C.getDescription());
		Compte Co = Compte.get(C.getId_compte());
		mCompte.setText(Co.getDescription());
		
		return layoutItem;
	}

}
