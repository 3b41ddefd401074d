/*
 * Name, schema and column list for recorded entries, each tied to two accounts and a category by
 * id.
 */
package fr.fenledor.monescarcelle.database;

/**
 * Table des écritures. La date est en millisecondes après 1970.
 */
public class EcrituresTable {

	public static final String TABLE = "ecritures";

	private static final String[] PROJECTION = {"_id", "date", "montant", "id_compte1",
			"id_compte2", "id_categorie", "type", "description", "pointee"};

	/**
	 * pointee is 0 unless an insert sets it; any other column left out is NULL.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "date INTEGER, "
			+ "montant REAL, "
			+ "id_compte1 INTEGER, "
			+ "id_compte2 INTEGER, "
			+ "id_categorie INTEGER, "
			+ "type INTEGER, "
			+ "description TEXT, "
			+ "pointee INTEGER DEFAULT 0)";

	/**
	 * Returns a copy of the shared column list.
	 */
	public static String[] getProjection() {
		return PROJECTION.clone();
	}
}
