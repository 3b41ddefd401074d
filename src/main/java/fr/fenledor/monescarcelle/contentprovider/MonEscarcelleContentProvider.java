/*
 * Serves the SQLite tables comptes, categories, ecritures and ecritures_auto through content URIs
 * under one authority. The static UriMatcher turns each URI into an int code, and getType, query,
 * insert, delete and update all switch on that code. Collection codes act on a whole table with
 * the caller's selection, while id codes also restrict rows to _id equal to the last path segment.
 * Every operation gets the database from the DatabaseHelper made in onCreate, and each write calls
 * notifyChange on the URI it was given, so cursors from query, which watch their own URI, can
 * reload.
 */
package fr.fenledor.monescarcelle.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import fr.fenledor.monescarcelle.database.DatabaseHelper;
import fr.fenledor.monescarcelle.object.Compte;

public class MonEscarcelleContentProvider extends ContentProvider {

	// for authority
	private final static String AUTHORITY = "fr.fenledor.monescarcelle.contentprovider";

	/**
	 * La constante PATH sert à indiquer l'adresse de la table utilisée
	 */
	private final static String COMPTES_PATH = "comptes";
	private final static String COMPTES_BANCAIRES_PATH = "comptes_bancaires";
	private final static String COMPTES_AUTRES_PATH = "comptes_autres";
	private final static String ECRITURES_PATH = "ecritures";
	private final static String CATEGORIES_PATH = "categories";
	private final static String ECRITURESAUTO_PATH = "ecrituresauto";
	/**
	 * C'est l'adresse utilisée par les utilisateurs du content provider
	 * 
	 */
	public final static Uri COMPTES_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + COMPTES_PATH);
	public final static Uri COMPTES_BANCAIRES_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + COMPTES_BANCAIRES_PATH);
	public final static Uri COMPTES_AUTRES_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + COMPTES_AUTRES_PATH);
	/**
	 * The matcher only knows comptes/categories/#, so an account id must be appended: the bare URI
	 * matches no pattern, and query throws on it.
	 */
	final static Uri COMPTE_CATEGORIES_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + COMPTES_PATH + "/" + CATEGORIES_PATH);
	/**
	 * Needs an account id appended too, e.g. .../comptes/ecritures/3, which query turns into
	 * entries having account 3 on either side.
	 */
	public final static Uri COMPTE_ECRITURES_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + COMPTES_PATH + "/" + ECRITURES_PATH);
	public final static Uri CATEGORIES_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + CATEGORIES_PATH);
	public final static Uri ECRITURES_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + ECRITURES_PATH);
	public final static Uri ECRITURESAUTO_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + ECRITURESAUTO_PATH);

	/**
	 * Les constantes COMPTE et COMPTES servent pour l'énumération que l'on va
	 * fixer ci-dessous
	 */
	private static final int COMPTES = 1;
	/**
	 * The codes only need to be distinct; the gaps between groups carry no meaning in this class.
	 */
	private static final int COMPTE_ID = 2;
	private static final int COMPTE_ECRITURES = 4;
	private static final int COMPTE_CATEGORIES = 5;
	private static final int COMPTES_BANCAIRES = 6;
	private static final int COMPTES_AUTRES = 7;
	private static final int CATEGORIES = 10;
	private static final int CATEGORIE_ID = 11;
	private static final int ECRITURES = 20;
	private static final int ECRITURE_ID = 21;
	private static final int ECRITURESAUTO = 40;
	private static final int ECRITUREAUTO_ID = 41;

	// la colonne id
	private static final String COLUMN_ID = "_id";

	// variable privée
	private DatabaseHelper database;

	// Création d'une variable appelée sURIMatcher afin de stocker un UriMatcher
	// Un UriMatcher est un objet capable d'analyser le contenu d'un objet URI.
	// En bref, il sert à parser l'URI. La constante UriMatcher.NO_MATCH est
	// retournée si une URI est pas considérée comme valide par le UriMatcher.
	// Si l'URI fournie en entrée correspond à une URI validée, alors on va
	// obtenir un entier correspondant à UriMatcher.
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	// Appel au sein d'une "boucle" dans laquelle on peut ajouter
	// successivement(avec addURI) chaque URI associée à un résultat de type
	// int. Plus tard dans le code, un appel à match()permettra d'obtenir ce
	// résultat.
	static {
		// Each "#" pattern matches one numeric segment only: ecritures/12 gives ECRITURE_ID, while
		// ecritures/abc gives NO_MATCH, and query, insert, delete and update then throw
		// IllegalArgumentException.
		sURIMatcher.addURI(AUTHORITY, COMPTES_PATH, COMPTES);
		sURIMatcher.addURI(AUTHORITY, COMPTES_BANCAIRES_PATH, COMPTES_BANCAIRES);
		sURIMatcher.addURI(AUTHORITY, COMPTES_AUTRES_PATH, COMPTES_AUTRES);
		sURIMatcher.addURI(AUTHORITY, COMPTES_PATH + "/#", COMPTE_ID);
		// comptes/ecritures/# has three segments, so it never clashes with comptes/# even though
		// both start with comptes.
		sURIMatcher.addURI(AUTHORITY, COMPTES_PATH + "/"
				+ ECRITURES_PATH + "/#", COMPTE_ECRITURES);
		sURIMatcher.addURI(AUTHORITY, COMPTES_PATH + "/"
				+ CATEGORIES_PATH + "/#", COMPTE_CATEGORIES);
		sURIMatcher.addURI(AUTHORITY,
				ECRITURES_PATH, ECRITURES);
		sURIMatcher.addURI(AUTHORITY, ECRITURES_PATH
				+ "/#", ECRITURE_ID);
		sURIMatcher.addURI(AUTHORITY, CATEGORIES_PATH, CATEGORIES);
		sURIMatcher.addURI(AUTHORITY, CATEGORIES_PATH
				+ "/#", CATEGORIE_ID);
		sURIMatcher.addURI(AUTHORITY, ECRITURESAUTO_PATH, ECRITURESAUTO);
		sURIMatcher.addURI(AUTHORITY, ECRITURESAUTO_PATH
				+ "/#", ECRITUREAUTO_ID);
	}

	/**
	 * Chaque URI qui correspond à un modèle de correspondance spécifique
	 * correspond à un type de type personnalisé, défini par
	 * l'utilisateur. Pour fournir un ensemble de résultats correspondants dans
	 * UriMatcher, vous devez remplacer la méthode de la classe ContentProvider
	 * getType().
	 */
	@Override
	public String getType(Uri uri) {
		// Collection codes return a vnd.android.cursor.dir type and single-row codes a
		// vnd.android.cursor.item type; unmatched URIs return null.
		switch (sURIMatcher.match(uri)) {
		case COMPTES:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ COMPTES_PATH;
		// Both filtered account lists report the same type as the full comptes list.
		case COMPTES_BANCAIRES:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ COMPTES_PATH;
		case COMPTES_AUTRES:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ COMPTES_PATH;
		case COMPTE_ID:
			// Dropping the last character gives the singular: "comptes" becomes "compte".
			return "vnd.android.cursor.item/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ COMPTES_PATH.substring(0, COMPTES_PATH.length() - 1);
		case CATEGORIES:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ CATEGORIES_PATH;
		case COMPTE_CATEGORIES:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ CATEGORIES_PATH;
		case CATEGORIE_ID:
			return "vnd.android.cursor.item/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ CATEGORIES_PATH.substring(0, CATEGORIES_PATH.length() - 1);
		case ECRITURES:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ ECRITURES_PATH;
		case COMPTE_ECRITURES:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ ECRITURES_PATH;
		case ECRITURE_ID:
			return "vnd.android.cursor.item/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ ECRITURES_PATH.substring(0, ECRITURES_PATH.length() - 1);
		case ECRITURESAUTO:
			return "vnd.android.cursor.dir/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ ECRITURESAUTO_PATH;
		case ECRITUREAUTO_ID:
			// Written out because removing one character from "ecrituresauto" would give
			// "ecrituresaut".
			return "vnd.android.cursor.item/"
					+ "fr.fenledor.monescarcelle.contentprovider."
					+ "ecritureauto";
		default:
			// On ne peut pas considérer une valeur nulle comme une chaîne de
			// caractères
			return null;
		}
	}

	/**
	 * Une fois l'adresse comprise, on peut agir sur les méthode abstraites
	 * locales de ContentProvider : on commence parla méthode onCreate
	 */
	@Override
	public boolean onCreate() {
		// Only builds the helper; each operation asks it for the database through
		// getWritableDatabase.
		database = new DatabaseHelper(getContext());
		return false;
	}

	/**
	 * Dans la méthode query, on utilise le UriMatcher afin de savoir quelle
	 * partie du tableau de données est requêté. Cette logique est ajoutée dans
	 * la méthode setTables().
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrderBy) {

		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Set the table
		switch (sURIMatcher.match(uri)) {
		// Each case picks the table and may add a fixed filter with appendWhere;
		// SQLiteQueryBuilder wraps that filter in parentheses and joins it to the caller's
		// selection with AND.
		case COMPTES:
			queryBuilder.setTables("comptes");
			break;
		case COMPTES_BANCAIRES:
			queryBuilder.setTables("comptes");
			// Accounts are split by type against Compte.DEPENSES: comptes_bancaires lists types
			// below it and comptes_autres types at or above it, so together they cover every row
			// with a non-null type.
			queryBuilder.appendWhere("type<" + Compte.DEPENSES);
			break;
		case COMPTES_AUTRES:
			queryBuilder.setTables("comptes");
			queryBuilder.appendWhere("type>=" + Compte.DEPENSES);
			break;
		case COMPTE_ID:
			queryBuilder.setTables("comptes");
			// The last segment is digits here because the pattern uses "#", so it is concatenated
			// into the filter directly.
			queryBuilder.appendWhere(COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		case COMPTE_ECRITURES:
			queryBuilder.setTables("ecritures");
			// Selects entries where the account is on either side; the builder's parentheses keep
			// this OR grouped when the caller adds a selection, e.g. (id_compte1=3 OR
			// id_compte2=3) AND (date>=?).
			queryBuilder.appendWhere("id_compte1=" + uri.getLastPathSegment()
					+ " OR id_compte2=" + uri.getLastPathSegment());
			break;
		case COMPTE_CATEGORIES:
			queryBuilder.setTables("categories");
			queryBuilder.appendWhere("id_compte="
					+ uri.getLastPathSegment());
			break;
		case CATEGORIES:
			queryBuilder.setTables("categories");
			break;
		case CATEGORIE_ID:
			queryBuilder.setTables("categories");
			queryBuilder.appendWhere(COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		case ECRITURES:
			queryBuilder.setTables("ecritures");
			break;
		case ECRITURE_ID:
			queryBuilder.setTables("ecritures");
			queryBuilder.appendWhere(COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		case ECRITURESAUTO:
			queryBuilder.setTables("ecritures_auto");
			break;
		case ECRITUREAUTO_ID:
			queryBuilder.setTables("ecritures_auto");
			queryBuilder.appendWhere(COLUMN_ID + "="
					+ uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// A writable handle is used even for reads, as in the other operations.
		SQLiteDatabase db = database.getWritableDatabase();
		Cursor cursor = queryBuilder.query(db, projection, selection,
				selectionArgs, null, null, sortOrderBy);
		// make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the four collection codes accept inserts; id and filtered URIs throw
		// IllegalArgumentException.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		long id = 0;
		String path = null;
		switch (uriType) {
		case COMPTES:
			path = COMPTES_PATH;
			id = sqlDB.insert("comptes", null, values);
			break;
		case CATEGORIES:
			path = CATEGORIES_PATH;
			id = sqlDB.insert("categories", null, values);
			break;
		case ECRITURES:
			path = ECRITURES_PATH;
			id = sqlDB.insert("ecritures", null, values);
			break;
		case ECRITURESAUTO:
			path = ECRITURESAUTO_PATH;
			id = sqlDB.insert("ecritures_auto", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers of the collection URI are told about the new row.
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the table path and new row id, e.g. "ecritures/15", with no scheme or authority;
		// SQLiteDatabase.insert gives -1 on failure, which yields "ecritures/-1".
		return Uri.parse(path + "/" + id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Accepts collection and id codes; the filtered account lists and per-account URIs throw
		// IllegalArgumentException.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		String id;
		switch (uriType) {
		case COMPTES:
			// A null selection here removes every row of the table, as SQLiteDatabase.delete does
			// with a null where clause.
			rowsDeleted = sqlDB.delete("comptes", selection,
					selectionArgs);
			break;
		case COMPTE_ID:
			id = uri.getLastPathSegment();
			// With no selection only the id filter is used and selectionArgs are dropped;
			// otherwise the caller's selection is parenthesised after it, e.g. comptes/7 with
			// "type=?" deletes where _id=7 and (type=?).
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("comptes",
						COLUMN_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("comptes",
						COLUMN_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case CATEGORIES:
			rowsDeleted = sqlDB.delete("categories", selection,
					selectionArgs);
			break;
		case CATEGORIE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("categories",
						COLUMN_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("categories",
						COLUMN_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case ECRITURES:
			rowsDeleted = sqlDB.delete("ecritures", selection,
					selectionArgs);
			break;
		case ECRITURE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("ecritures",
						COLUMN_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("ecritures",
						COLUMN_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case ECRITURESAUTO:
			rowsDeleted = sqlDB.delete("ecritures_auto", selection,
					selectionArgs);
			break;
		case ECRITUREAUTO_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = sqlDB.delete("ecritures_auto",
						COLUMN_ID + "=" + id, null);
			} else {
				rowsDeleted = sqlDB.delete("ecritures_auto",
						COLUMN_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Notifies the URI as given, even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the row count reported by SQLite, 0 when nothing matched.
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Uses the same code checks and id-plus-selection rule as delete, with values applied to
		// every matching row.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsUpdated = 0;
		String id;
		switch (uriType) {
		case COMPTES:
			// A null selection updates every row of comptes.
			rowsUpdated = sqlDB.update("comptes", values,
					selection, selectionArgs);
			break;
		case COMPTE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("comptes", values,
						COLUMN_ID + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("comptes", values,
						COLUMN_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case CATEGORIES:
			rowsUpdated = sqlDB.update("categories", values,
					selection, selectionArgs);
			break;
		case CATEGORIE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("categories", values,
						COLUMN_ID + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("categories", values,
						COLUMN_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case ECRITURES:
			rowsUpdated = sqlDB.update("ecritures", values,
					selection, selectionArgs);
			break;
		case ECRITURE_ID:
			id = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("ecritures", values,
						COLUMN_ID + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("ecritures", values,
						COLUMN_ID + "=" + id + " and ("
								+ selection + ")", selectionArgs);
			}
			break;
		case ECRITURESAUTO:
			rowsUpdated = sqlDB.update("ecritures_auto", values,
					selection, selectionArgs);
			break;
		case ECRITUREAUTO_ID:
			id = uri.getLastPathSegment();
			// Same rule: with an empty selection, e.g. ecrituresauto/4, the where clause is only
			// _id=4 and selectionArgs are ignored.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = sqlDB.update("ecritures_auto",
						values, COLUMN_ID + "=" + id, null);
			} else {
				rowsUpdated = sqlDB.update("ecritures_auto",
						values, COLUMN_ID + "=" + id
								+ " and (" + selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers of the URI are notified even when rowsUpdated is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
