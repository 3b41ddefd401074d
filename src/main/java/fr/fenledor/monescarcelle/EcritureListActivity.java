/*
 * Shows the list of entries with an action-bar drop-down of accounts, and routes a picked entry to
 * a detail view. On create it starts the background service when no running service has that class
 * name, reads the default account id from preferences and starts loader 0 on the accounts at
 * COMPTES_BANCAIRES_URI. When the loader delivers, every row is registered as a Compte, the
 * navigation item matching compteId is selected, and the title shows that account's pointée total.
 * Picking a navigation item sets compteId and refreshes the list fragment, and picking an entry
 * opens it in the side pane or in a separate activity.
 */
package fr.fenledor.monescarcelle;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SimpleCursorAdapter;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.ComptesTable;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.Ecriture;

import java.text.NumberFormat;

/**
 * Activité présentant une liste d'écritures à l'aide d' {@link EcritureListFragment}.
 * <p>
 * Si la mise en page contient un conteneur de détail, l'élément sélectionné apparaît dans un
 * deuxième panneau se composant d'un {@link EcritureDetailFragment}.
 */
public class EcritureListActivity extends FragmentActivity
        implements EcritureListFragment.Callbacks, ActionBar.OnNavigationListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * True only when the layout has a detail container; selectEcriture uses it to choose between a
     * fragment transaction and a new activity.
     */
    private boolean mTwoPane;
    private ActionBar actionBar;
    private SimpleCursorAdapter mAdapter;

    /**
     * Current account, looked up from the Compte records; it stays null until the loader finishes
     * or a navigation item is picked.
     */
    private Compte compte;
    private NumberFormat nf;

    /**
     * Starts at 0, then takes the preference value in onCreate and later the id of each picked
     * navigation item.
     */
    private long compteId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Currency formatter for the default locale, used only to build the title.
        nf = NumberFormat.getCurrencyInstance();

        compte = null;

        // The service is matched by class name in isServiceRunning, while it is started here
        // through an action string.
        if (!isServiceRunning()) {
            Intent intent = new Intent("fr.fenledor.monescarcelle.MonEscarcelleService.ACTION");
            startService(intent);
        }

        setContentView(R.layout.activity_ecriture_list);

        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string with "1" as default; a non-numeric value makes
        // parseLong throw here.
        compteId = Long.parseLong(preferences.getString("preferences_compte", "1"));

        // The adapter starts with no cursor and shows the description column in text1;
        // onLoadFinished swaps in the account cursor.
        mAdapter = new SimpleCursorAdapter(
                actionBar.getThemedContext(),
                android.R.layout.simple_spinner_item, null,
                new String[]{"description"},
                new int[]{android.R.id.text1},
                0);

        actionBar.setListNavigationCallbacks(mAdapter, this);

        // The detail container exists only in the two-pane layout; the list fragment then keeps
        // the clicked row activated.
        if (findViewById(R.id.ecriture_detail_container) != null) {
            mTwoPane = true;
            ((EcritureListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.ecriture_list))
                    .setActivateOnItemClick(true);
        }

        // Loader id 0 matches the only handled case in onCreateLoader and onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

    }

    /**
     * Integer.MAX_VALUE as the limit asks for every running service, so the scan covers them all.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("fr.fenledor.monescarcelle.MonEscarcelleService".equals(service.service
                    .getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Méthode de rappel d' {@link EcritureListFragment.Callbacks} indiquant que l'élément avec le
     * donné {@code id} a été sélectionné.
     */
    @Override
    public void onItemSelected(String id) {
        selectEcriture(id);
    }

    /**
     * Méthode de rappel d' {@link EcritureListFragment.Callbacks} indiquant que l'élément avec le
     * donné {@code id} a été toggled : pointee
     */
    @Override
    public void pointee(Long id) {
        // Toggles the entry's pointée state for the current account, then rebuilds the title from
        // compte so the shown total follows the toggle.
        Ecriture e = Ecriture.get(id);

        e.togglePointee(this, compteId);

        this.setTitle(getResources().getString(R.string.pointee) + " ("
                + nf.format(compte.getPointee()) + ")");
    }

    /**
     * The id string is passed through unchanged; the detail fragment parses it with Long.valueOf,
     * so it must be a decimal number.
     */
    private void selectEcriture(String id) {
        if (mTwoPane) {
            Bundle arguments = new Bundle();

            arguments.putString(EcritureDetailFragment.ARG_ITEM_ID, id);
            // A nonzero account id makes the detail fragment disable its account spinner.
            arguments.putLong(EcritureDetailFragment.ARG_COMPTE_ID, compteId);
            // With this flag true the detail fragment does not start its own action mode on
            // create.
            arguments.putBoolean(EcritureDetailFragment.ARG_TWOPANE, mTwoPane);
            EcritureDetailFragment fragment = new EcritureDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .replace(R.id.ecriture_detail_container, fragment)
                    .commit();

        } else {
            Intent detailIntent = new Intent(this, EcritureDetailActivity.class);
            detailIntent.putExtra(EcritureDetailFragment.ARG_ITEM_ID, id);
            detailIntent.putExtra(EcritureDetailFragment.ARG_COMPTE_ID, compteId);
            detailIntent.putExtra(EcritureDetailFragment.ARG_TWOPANE, mTwoPane);
            startActivity(detailIntent);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // With a cursor adapter the navigation id is the row's _id, so this is the account id
        // itself.
        this.compteId = id;

        this.compte = Compte.get(compteId);

        EcritureListFragment fragment = (EcritureListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.ecriture_list);

        // The list fragment is refreshed with the same id to show that account's entries.
        fragment.refresh(id);

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_ecriture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        Intent intent;

        switch (item.getItemId()) {
            case R.id.menu_ecriture:

                new Ecriture();

                // "0" is the id used here for a new entry.
                selectEcriture("0");
                break;
            case R.id.menu_progression:
                intent = new Intent(EcritureListActivity.this, ProgressionActivity.class);
                // The account id travels under the detail fragment's key, so the target activity
                // reads it the same way.
                intent.putExtra(EcritureDetailFragment.ARG_COMPTE_ID, compteId);
                startActivity(intent);
                break;
            case R.id.menu_prevision:
                intent = new Intent(EcritureListActivity.this, PrevisionActivity.class);
                intent.putExtra(EcritureDetailFragment.ARG_COMPTE_ID, compteId);
                startActivity(intent);
                break;
            case R.id.menu_repartition:
                intent = new Intent(EcritureListActivity.this, RepartitionListActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_comptes:
                intent = new Intent(EcritureListActivity.this, CompteListActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_categorie:
                intent = new Intent(EcritureListActivity.this, CategorieListActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_ecritureauto:
                intent = new Intent(EcritureListActivity.this, EcritureAutoListActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_preferences:
                intent = new Intent(EcritureListActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                // Unhandled items go to the base class, whose result becomes the return value.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        CursorLoader cursorLoader = null;
        switch (id) {
            case 0:
                baseUri = MonEscarcelleContentProvider.COMPTES_BANCAIRES_URI;

                // Sorting by type, then description, fixes the row order that onLoadFinished uses
                // as navigation positions.
                cursorLoader = new CursorLoader(this, baseUri, ComptesTable.getProjection(),
                        null, null,
                        "type ASC, description ASC");
                break;
            default:
                break;
        }
        // Any loader id other than 0 yields null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0:
                // The adapter gets the cursor first, so the position selected below exists.
                mAdapter.swapCursor(data);

                // An empty cursor skips registration and selection, so no navigation item is
                // selected.
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    int i = 0;
                    // Each row is registered through Compte.Create before the title is computed,
                    // since compte is looked up from those records. The counter i follows the
                    // cursor order, which is also the adapter order, so it gives the navigation
                    // position of the account matching compteId.
                    do {
                        Compte.Create(
                                data.getLong(data.getColumnIndex("_id")),
                                data.getString(data.getColumnIndex("description")),
                                data.getInt(data.getColumnIndex("type")),
                                data.getDouble(data.getColumnIndex("budget")),
                                data.getDouble(data.getColumnIndex("solde")));

                        if (data.getLong(data.getColumnIndex("_id")) == compteId) {
                            actionBar.setSelectedNavigationItem(i);
                        }

                        i++;
                    } while (data.moveToNext());
                }

                // The lookup runs after all rows are registered so that the current account can be
                // found.
                compte = Compte.get(compteId);

                // The title reads as the pointée label followed by the formatted total in
                // parentheses.
                setTitle(getString(R.string.pointee) + " (" + nf.format(compte.getPointee()) + ")");
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
