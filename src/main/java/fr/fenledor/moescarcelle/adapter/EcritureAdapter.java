/*
 * Feeds a list view with transaction rows for one account. The adapter holds transaction ids plus
 * the id of the account being viewed. getView looks each transaction up by id and passes that
 * account id when asking for the counterpart text, the amount and the balance, so the figures are
 * taken from that account's side. Amounts use the default currency format and dates use the
 * device's date format.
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
import fr.fenledor.monescarcelle.dummy.Ecriture;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class EcritureAdapter extends BaseAdapter {
    private NumberFormat nf = NumberFormat.getCurrencyInstance();
    private DateFormat df;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Long> mListE;
    /**
     * The account from whose side amounts, balances and counterpart text are requested; it is
     * fixed for the life of the adapter.
     */
    private long id_compte;

    public EcritureAdapter(Context context, List<Long> ecrlist, long idc) {
        // The date format follows the user's system settings for the given context.
        df = android.text.format.DateFormat.getDateFormat(context);
        mContext = context;
        if(ecrlist != null) {
            mListE = ecrlist;
        } else {
            mListE = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(mContext);
        id_compte = idc;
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
        return mListE.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mListE.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout layoutItem ;
        if (view == null) {
            layoutItem  = (LinearLayout)mInflater.inflate(R.layout.line_ecriture, viewGroup, false);
        } else {
            layoutItem = (LinearLayout) view;
        }
        Ecriture E = Ecriture.get(mListE.get(i));

        TextView mDate = (TextView) layoutItem.findViewById(R.id.ecriture_date);
        TextView mDest  = (TextView) layoutItem.findViewById(R.id.ecriture_dest);
        TextView mDescr = (TextView) layoutItem.findViewById(R.id.ecriture_descr);
        TextView mMontant  = (TextView) layoutItem.findViewById(R.id.ecriture_montant);
        TextView mSolde = (TextView) layoutItem.findViewById(R.id.ecriture_solde);
        ImageView mMoyen = (ImageView) layoutItem.findViewById(R.id.ecriture_type);

        mDate.setText(df.format(E.getDate()));
        mDest.setText(E.getDestString(this.id_compte));
        mDescr.setText(E.getDescription());

        // Picks the payment icon from the transaction type; any type not listed falls back to the
        // cash icon.
        switch (E.getType())
        {
            case Ecriture.CHEQUE: mMoyen.setImageResource(R.drawable.ic_chequier);break;
            case Ecriture.CB: mMoyen.setImageResource(R.drawable.ic_cb);break;
            case Ecriture.ESPECES: mMoyen.setImageResource(R.drawable.ic_especes);break;
            case Ecriture.VIREMENT: mMoyen.setImageResource(R.drawable.ic_virement);break;
            case Ecriture.PRELEVEMENT: mMoyen.setImageResource(R.drawable.ic_prelevement);break;
                           default: mMoyen.setImageResource(R.drawable.ic_especes);break;
        }

        // The amount is requested for the viewed account. It shows red below zero and green
        // otherwise, and both branches set a colour so a recycled row drops its old one.
        mMontant.setText(nf.format(E.getMontant(this.id_compte)));

        if (E.getMontant(this.id_compte) < 0) {
            mMontant.setTextColor(Color.RED);
        } else {
            mMontant.setTextColor(Color.GREEN);
        }

        // The balance reported for the viewed account, coloured by the same sign rule as the
        // amount.
        mSolde.setText(nf.format(E.getSolde(this.id_compte)));

        if (E.getSolde(this.id_compte) < 0) {
            mSolde.setTextColor(Color.RED);
        } else {
            mSolde.setTextColor(Color.GREEN);
        }
        return  layoutItem;
    }
}
