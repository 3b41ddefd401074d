/*
 * Turns a list of account ids into rows of line_compte showing the description, the type label,
 * the pointee amount and the balance, with amounts formatted as currency. Each row looks up its
 * Compte by id when it is drawn. Both amounts are red when negative and green otherwise.
 */
package fr.fenledor.monescarcelle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fenledor.monescarcelle.R;
import fr.fenledor.monescarcelle.object.Compte;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CompteAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Long> mListE;
	/**
	 * Created once and shared by every row; its currency and symbols come from the default locale
	 * at the time the adapter is built.
	 */
	private NumberFormat nf = NumberFormat.getCurrencyInstance();


	/* Constructeur */
	public CompteAdapter(Context context, List<Long> list) {
		mContext = context;
		if (list != null) {
			mListE = list;
		} else {
			mListE = new ArrayList<Long>();
		}
		mInflater = LayoutInflater.from(mContext);
	}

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
	 * Returns the account id stored at this position, so item clicks give the account id rather
	 * than the position.
	 */
	public long getItemId(int position) {
		return mListE.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layoutItem;

		// (1) : Réutilisation des layouts
		if (convertView == null) {
			// Initialisation de l'item
			layoutItem = (LinearLayout) mInflater.inflate(R.layout.line_compte, parent, false);
		} else {
			// A recycled row keeps its old texts and colors until the code below writes over each
			// one.
			layoutItem = (LinearLayout) convertView;
		}

		TextView mDescr = (TextView) layoutItem.findViewById(R.id.compte_descr);
		TextView mType = (TextView) layoutItem.findViewById(R.id.compte_type);
		TextView mBudget = (TextView) layoutItem.findViewById(R.id.compte_budget);
		TextView mSolde = (TextView) layoutItem.findViewById(R.id.compte_solde);

		Compte C = Compte.get(mListE.get(position));

		mDescr.setText(C.getDescription());

		// Type de compte
		String[] array = parent.getResources().getStringArray(R.array.type_compte);
		// getTypeIndex is used directly as an index into the type_compte string array, so every
		// type index needs a matching entry at that position.
		mType.setText(array[C.getTypeIndex()]);

		mBudget.setText(nf.format(C.getPointee()));
		mSolde.setText(nf.format(C.getSolde()));

		// Both color branches are written because a recycled row would otherwise keep the color of
		// the account it last showed.
		if (C.getSolde() < 0) {
			mSolde.setTextColor(Color.RED);
		} else {
			mSolde.setTextColor(Color.GREEN);
		}

		// As for the balance, a pointee amount of zero is shown in green.
		if(C.getPointee() < 0) {
			mBudget.setTextColor(Color.RED);
		} else {
			mBudget.setTextColor(Color.GREEN);
		}
		
		return layoutItem;
	}

}
