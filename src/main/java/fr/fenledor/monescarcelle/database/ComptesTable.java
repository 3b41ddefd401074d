/*
 * Name, schema and column list for accounts; budget and solde start at 0 when an insert leaves
 * them out.
 */
package fr.fenledor.monescarcelle.database;

/**
 * Table des comptes. "budget" porte le montant pointé du compte.
 */
public class ComptesTable {

	public static final String TABLE = "comptes";

	private static final String[] PROJECTION = {"_id", "description", "type", "budget", "solde"};

	public static final String CREATE = "CREATE TABLE " + TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "description TEXT, "
			+ "type INTEGER, "
			+ "budget REAL DEFAULT 0, "
			+ "solde REAL DEFAULT 0)";

	/**
	 * Returns a copy, so callers that edit the array leave the shared projection as it is.
	 */
	public static String[] getProjection() {
		return PROJECTION.clone();
	}
}
