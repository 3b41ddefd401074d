/*
 * Turns a list of entry ids into rows of line_ecriture, seen from one account given as id_compte.
 * For each row it loads the Ecriture by id and asks it for the destination text, the signed amount
 * and the running balance relative to that account, so the same entry can show different figures
 * in different account lists. Rows also show a date in the device's format, a payment-method icon
 * and a dark gray background for pointee entries.
 */
package fr.fenledor.monescarcelle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fenledor.monescarcelle.R;
import fr.fenledor.monescarcelle.object.Ecriture;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EcritureAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Long> mListE;
	private NumberFormat nf = NumberFormat.getCurrencyInstance();
	private DateFormat df;
	/**
	 * The account the list is viewed from. It is passed to getDestString, getMontant and getSolde
	 * for every row.
	 */
	private long id_compte;

	/* Constructeur */
	public EcritureAdapter(Context context, List<Long> list, long id_compte) {
		// Uses the device's date format setting, read from the context, rather than a fixed
		// pattern.
		df = android.text.format.DateFormat.getDateFormat(context);
		mContext = context;
		if (list != null) {
			mListE = list;
		} else {
			mListE = new ArrayList<Long>();
		}
		mInflater = LayoutInflater.from(mContext);
		this.id_compte = id_compte;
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

	public long getItemId(int position) {
		// Returns the entry id stored at this position, so item clicks give the entry id.
		return mListE.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layoutItem;

		// (1) : Réutilisation des layouts
		if (convertView == null) {
			// Initialisation de l'item
			layoutItem = (LinearLayout) mInflater.inflate(
					R.layout.line_ecriture, parent, false);
		} else {
			// A recycled row is reused as it is. Every field, color and background is set again
			// below.
			layoutItem = (LinearLayout) convertView;
		}

		Ecriture E = Ecriture.get(mListE.get(position));

		TextView mDate = (TextView) layoutItem.findViewById(R.id.ecriture_date);
		TextView mDest = (TextView) layoutItem.findViewById(R.id.ecriture_dest);
		TextView mDescr = (TextView) layoutItem.findViewById(R.id.ecriture_descr);
		TextView mMontant = (TextView) layoutItem.findViewById(R.id.ecriture_montant);
		TextView mSolde = (TextView) layoutItem.findViewById(R.id.ecriture_solde);
		ImageView mMoyen = (ImageView) layoutItem.findViewById(R.id.ecriture_type);

		// Date
		mDate.setText(df.format(E.getDate()));

		// Destinataire
		mDest.setText(E.getDestString(id_compte));

		// Description
		mDescr.setText(E.getDescription());

		// Moyen de paiement
		switch (E.getType()) {
		case Ecriture.CHEQUE:
			mMoyen.setImageResource(R.drawable.ic_chequier);
			break;
		case Ecriture.CB:
			mMoyen.setImageResource(R.drawable.ic_cb);
			break;
		case Ecriture.ESPECES:
			mMoyen.setImageResource(R.drawable.ic_especes);
			break;
		case Ecriture.VIREMENT:
			mMoyen.setImageResource(R.drawable.ic_virement);
			break;
		case Ecriture.PRELEVEMENT:
			mMoyen.setImageResource(R.drawable.ic_prelevement);
			break;
		// Any type not matched above, including unknown codes, falls back to the cash icon.
		default:
			mMoyen.setImageResource(R.drawable.ic_especes);
			break;
		}

		// Montant
		mMontant.setText(nf.format(E.getMontant(this.id_compte)));

		// Both color branches are written so a recycled row does not keep the amount color of the
		// entry it showed before.
		if (E.getMontant(this.id_compte) < 0) {
			mMontant.setTextColor(Color.RED);
		} else {
			mMontant.setTextColor(Color.GREEN);
		}

		// Solde
		mSolde.setText(nf.format(E.getSolde(this.id_compte)));

		if (E.getSolde(this.id_compte) < 0) {
			mSolde.setTextColor(Color.RED);
		} else {
			mSolde.setTextColor(Color.GREEN);
		}

		// The background is set in both branches so a recycled row does not keep the gray of an
		// earlier pointee entry.
		if(E.isPointee()) {
			layoutItem.setBackgroundColor(Color.DKGRAY);
		} else {
			layoutItem.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return layoutItem;

	}

}
