/*
 * Feeds a list view with account rows from a list of account ids. getView recycles a row layout,
 * looks the account up by id and fills in its description, type label, budget and balance. All
 * amounts go through one currency formatter shared by every row.
 */
package fr.fenledor.moescarcelle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fenledor.monescarcelle.R;
import fr.fenledor.monescarcelle.dummy.Compte;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class CompteAdapter extends BaseAdapter {
    /**
     * Currency format of the default locale, made once per adapter and reused for every row.
     */
    private NumberFormat nf = NumberFormat.getCurrencyInstance();

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Account ids in display order; getItem and getItemId both return the id at the position.
     */
    private List<Long> mListE;

    public CompteAdapter(Context context, List<Long> comptelist) {
        mContext = context;
        if(comptelist != null) {
            mListE = comptelist;
        } else {
            mListE = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<Long> l) {
         mListE = l;
        // Makes the list view query the count and the rows again for the new ids.
        this.notifyDataSetChanged();;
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
        // A null view means there is no row to recycle, so the layout is inflated without
        // attaching it to the parent; otherwise the old row is refilled in place.
        if (view == null) {
            layoutItem  = (LinearLayout)mInflater.inflate(R.layout.line_compte, viewGroup, false);
        } else {
            layoutItem = (LinearLayout) view;
        }
        TextView mDescr = (TextView) layoutItem.findViewById(R.id.compte_descr);
        TextView mType  = (TextView) layoutItem.findViewById(R.id.compte_type);
        TextView mBudget = (TextView) layoutItem.findViewById(R.id.compte_budget);
        TextView mSolde = (TextView) layoutItem.findViewById(R.id.compte_solde);

        Compte C = Compte.get(mListE.get(i));

        mDescr.setText(C.getDescription());

        // The account type is stored as an index into the type_compte string array, so index 0
        // shows the first label of that array.
        String[] array = viewGroup.getResources().getStringArray(R.array.type_compte);
        mType.setText(array[C.getTypeIndex()]);

        mBudget.setText(nf.format(C.getBudget()));

        mSolde.setText(nf.format(C.getSolde()));

        // A negative balance is drawn in red and zero or more in green. Both branches set a colour
        // because a recycled row may still carry the other one.
        if (C.getSolde() < 0) {
            mSolde.setTextColor(Color.RED);
        } else {
            mSolde.setTextColor(Color.GREEN);
        }
        return  layoutItem;
    }
}
