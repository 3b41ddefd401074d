/*
 * Feeds a list view with category rows from a list of category ids. Each row layout is recycled
 * when possible, and getView looks the category up by id to show its description next to the
 * description of its account.
 */
package fr.fenledor.moescarcelle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.fenledor.monescarcelle.R;
import fr.fenledor.monescarcelle.dummy.Categorie;
import fr.fenledor.monescarcelle.dummy.Compte;

import java.util.ArrayList;
import java.util.List;

public class CategorieAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ids of the categories to show, in display order; position i in the list view is element i
     * here.
     */
    private List<Long> mListE;

    public CategorieAdapter(Context context, List<Long> catlist) {
        mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if(catlist != null) {
            mListE = catlist;
        } else {
            mListE = new ArrayList<>();
        }
        mInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<Long> l) {
        mListE = l;
        // Makes the attached list view ask for the count and the rows again, so the new ids are
        // drawn.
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
        // The category id itself serves as the row id, so getItem and getItemId give the same
        // number.
        return mListE.get(i) ;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinearLayout layoutItem ;
        if (view == null) {
            layoutItem  = (LinearLayout)mInflater.inflate(R.layout.line_categorie, viewGroup, false);
        } else {
            layoutItem = (LinearLayout) view;
        }
        TextView mDescr = (TextView) layoutItem.findViewById(R.id.categorie_descr);
        TextView mCompte = (TextView) layoutItem.findViewById(R.id.categorie_compte);

        Categorie C = Categorie.get(mListE.get(i));

        mDescr.setText(C.getDescription());

        Compte Co = Compte.get(C.getId_compte());
        mCompte.setText(Co.getDescription());

        return  layoutItem;
    }
}
