/*
 * Turns a list of recurring entry ids into rows of line_ecritureauto. Each row loads its
 * EcritureAuto by id and shows its date, period label, source account, destination text,
 * description, payment-method icon and currency amount. Unlike the per-account entry list, the
 * figures here are not relative to any account: the source is always the entry's first account,
 * and the amount is shown as stored, red when negative and green otherwise.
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
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EcritureAutoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Long> mListE;
	private NumberFormat nf = NumberFormat.getCurrencyInstance();
	/**
	 * Follows the device's date format setting, read once from the context in the constructor.
	 */
	private DateFormat df; 

	/* Constructeur */
	public EcritureAutoAdapter(Context context, List<Long> list) {
		df = android.text.format.DateFormat.getDateFormat(context);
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

	public long getItemId(int position) {
		// Returns the recurring entry id at this position, so item clicks give that id.
		return mListE.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layoutItem;

		// (1) : Réutilisation des layouts
		if (convertView == null) {
			// Initialisation de l'item
			layoutItem = (LinearLayout) mInflater.inflate(R.layout.line_ecritureauto, parent, false);
		} else {
			// A recycled row is reused as it is. All its texts, the icon and the amount color are
			// written again below.
			layoutItem = (LinearLayout) convertView;
		}

		EcritureAuto E = EcritureAuto.get(mListE.get(position));

		TextView mDate = (TextView) layoutItem.findViewById(R.id.ecritureauto_date);
		TextView mPeriodicite = (TextView) layoutItem.findViewById(R.id.ecritureauto_periodicite);
		TextView mSrc = (TextView) layoutItem.findViewById(R.id.ecritureauto_src);
		TextView mDest = (TextView) layoutItem.findViewById(R.id.ecritureauto_dest);
		TextView mDescr = (TextView) layoutItem.findViewById(R.id.ecritureauto_descr);
		TextView mMontant = (TextView) layoutItem.findViewById(R.id.ecritureauto_montant);
		ImageView mMoyen = (ImageView) layoutItem.findViewById(R.id.ecritureauto_type);

		// Date
		mDate.setText(df.format(E.getDate()));

		// Destinataire
		mDest.setText(E.getDestString());
		
		// Source
		mSrc.setText(Compte.get(E.getIdCompte1()).toString());

		// Description
		mDescr.setText(E.getDescription());

		// getPeriodicite is used directly as an index into the periodicite array, so each value
		// needs an entry at that position. The array is read again for every row.
		String[] st =mContext.getResources().getStringArray(R.array.periodicite);
		mPeriodicite.setText(st[E.getPeriodicite()]);
		
		// Moyen de paiement
		switch (E.getType()) {
		case EcritureAuto.CHEQUE:
			mMoyen.setImageResource(R.drawable.ic_chequier);
			break;
		case EcritureAuto.CB:
			mMoyen.setImageResource(R.drawable.ic_cb);
			break;
		case EcritureAuto.ESPECES:
			mMoyen.setImageResource(R.drawable.ic_especes);
			break;
		case EcritureAuto.VIREMENT:
			mMoyen.setImageResource(R.drawable.ic_virement);
			break;
		case EcritureAuto.PRELEVEMENT:
			mMoyen.setImageResource(R.drawable.ic_prelevement);
			break;
		// Any type not matched above falls back to the cash icon.
		default:
			mMoyen.setImageResource(R.drawable.ic_especes);
			break;
		}

		// Montant
		mMontant.setText(nf.format(E.getMontant()));

		// Both branches set a color so a recycled row does not keep the amount color of the entry
		// it showed before.
		if (E.getMontant() < 0) {
			mMontant.setTextColor(Color.RED);
		} else {
			mMontant.setTextColor(Color.GREEN);
		}

		return layoutItem;
	}

}
