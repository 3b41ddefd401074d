/*
 * Name, schema and column list for categories; id_compte ties each row to the _id of an account.
 */
package fr.fenledor.monescarcelle.database;

/**
 * Table des catégories, chacune rattachée à un compte.
 */
public class CategoriesTable {

	public static final String TABLE = "categories";

	private static final String[] PROJECTION = {"_id", "description", "id_compte"};

	public static final String CREATE = "CREATE TABLE " + TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "description TEXT, "
			+ "id_compte INTEGER)";

	/**
	 * Returns a copy, so a caller editing the array cannot change the shared column list.
	 */
	public static String[] getProjection() {
		return PROJECTION.clone();
	}
}
