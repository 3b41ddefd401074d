/*
 * Feeds a list view with rows for scheduled, recurring transactions, from a list of their ids.
 * getView recycles a row layout and looks the scheduled transaction up by id. It then fills in the
 * next date, period label, source and destination, description, payment icon and amount. Unlike
 * the transaction adapter it has no viewed account, so the amount is shown as the object returns
 * it.
 */
package fr.fenledor.moescarcelle.adapter;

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
import fr.fenledor.monescarcelle.dummy.Compte;
import fr.fenledor.monescarcelle.dummy.EcritureAuto;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EcritureAutoAdapter extends BaseAdapter {
    private NumberFormat nf = NumberFormat.getCurrencyInstance();
    /**
     * Date format from the user's system settings, set in the constructor from the given context.
     */
    private DateFormat df;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ids in display order; both getItem and getItemId return the id at the position.
     */
    private List<Long> mListE;

    public EcritureAutoAdapter(Context context, List<Long> ecrlist) {
        df = android.text.format.DateFormat.getDateFormat(context);
        mContext = context;
        if(ecrlist != null) {
            mListE = ecrlist;
        } else {
            mListE = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<Long> l) {
        mListE = l;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListE.size();
    }

    @Override
    public Object getItem(int i) {
        return mListE.get(i) ;
    }

    @Override
    public long getItemId(int i) {
        return mListE.get(i) ;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout layoutItem ;
        if (view == null) {
            layoutItem  = (LinearLayout)mInflater.inflate(R.layout.line_ecritureauto, viewGroup, false);
        } else {
            layoutItem = (LinearLayout) view;
        }
        EcritureAuto E = EcritureAuto.get(mListE.get(i));

        TextView mDate = (TextView) layoutItem.findViewById(R.id.ecritureauto_date);
        TextView mPeriodicite = (TextView) layoutItem.findViewById(R.id.ecritureauto_periodicite);
        TextView mSrc = (TextView) layoutItem.findViewById(R.id.ecritureauto_src);
        TextView mDest  = (TextView) layoutItem.findViewById(R.id.ecritureauto_dest);
        TextView mDescr = (TextView) layoutItem.findViewById(R.id.ecritureauto_descr);
        TextView mMontant  = (TextView) layoutItem.findViewById(R.id.ecritureauto_montant);
        ImageView mMoyen = (ImageView) layoutItem.findViewById(R.id.ecritureauto_type);

        mDate.setText(df.format(E.getDate()));
        mDest.setText(E.getDestString());
        // The source column shows the account found from the first account id, through its
        // toString.
        mSrc.setText(Compte.get(E.getIdCompte1()).toString());
        mDescr.setText(E.getDescription());

        // The period is stored as an index into the periodicite string array, so a value of 0
        // shows that array's first label.
        String[] st = mContext.getResources().getStringArray(R.array.periodicite);
        mPeriodicite.setText(st[E.getPeriodicite()]);

        // Unknown payment types show the cash icon, the same as ESPECES.
        switch (E.getType())
        {
            case EcritureAuto.CHEQUE: mMoyen.setImageResource(R.drawable.ic_chequier);break;
            case EcritureAuto.CB: mMoyen.setImageResource(R.drawable.ic_cb);break;
            case EcritureAuto.ESPECES: mMoyen.setImageResource(R.drawable.ic_especes);break;
            case EcritureAuto.VIREMENT: mMoyen.setImageResource(R.drawable.ic_virement);break;
            case EcritureAuto.PRELEVEMENT: mMoyen.setImageResource(R.drawable.ic_prelevement);break;
            default: mMoyen.setImageResource(R.drawable.ic_especes);break;
        }

        mMontant.setText(nf.format(E.getMontant()));

        // Red below zero, green otherwise; setting it in both branches clears whatever colour a
        // recycled row had.
        if (E.getMontant() < 0) {
            mMontant.setTextColor(Color.RED);
        } else {
            mMontant.setTextColor(Color.GREEN);
        }
        return  layoutItem;
    }
}
