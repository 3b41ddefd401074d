/*
 * Name, schema and column list for scheduled entries, each linking two accounts and a category by
 * id, with a periodicite code such as EcritureAuto.MENSUEL.
 */
package fr.fenledor.monescarcelle.database;

/**
 * Table des écritures automatiques. date_prochaine est la prochaine échéance, en millisecondes
 * après 1970.
 */
public class EcrituresAutoTable {

	public static final String TABLE = "ecritures_auto";

	private static final String[] PROJECTION = {"_id", "date_prochaine", "montant", "id_compte1",
			"id_compte2", "id_categorie", "type", "periodicite", "description"};

	/**
	 * No column here has a default, so any value an insert leaves out is stored as NULL.
	 */
	public static final String CREATE = "CREATE TABLE " + TABLE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "date_prochaine INTEGER, "
			+ "montant REAL, "
			+ "id_compte1 INTEGER, "
			+ "id_compte2 INTEGER, "
			+ "id_categorie INTEGER, "
			+ "type INTEGER, "
			+ "periodicite INTEGER, "
			+ "description TEXT)";

	/**
	 * Returns a copy, so the shared column list cannot be altered through the result.
	 */
	public static String[] getProjection() {
		return PROJECTION.clone();
	}
}
