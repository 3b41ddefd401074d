package fr.fenledor.monescarcelle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.fenledor.monescarcelle.object.Compte;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Base SQLite de l'application : les quatre tables, et le compte courant d'id 1 qu'une base
 * neuve contient, compte ouvert par défaut.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "monescarcelle.db";
	private static final int DATABASE_VERSION = 1;

	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ComptesTable.CREATE);
		db.execSQL(CategoriesTable.CREATE);
		db.execSQL(EcrituresTable.CREATE);
		db.execSQL(EcrituresAutoTable.CREATE);

		ContentValues cv = new ContentValues();
		cv.put("_id", 1);
		cv.put("description", "Compte courant");
		cv.put("type", Compte.COURANT);
		cv.put("budget", 0.0);
		cv.put("solde", 0.0);
		db.insert(ComptesTable.TABLE, null, cv);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Copie le fichier de la base dans le dossier externe de l'application.
	 * @return false s'il n'y a pas de stockage externe
	 */
	public boolean exportDatabase() throws IOException {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			return false;
		}
		File copy = new File(dir, DATABASE_NAME);
		FileChannel src = new FileInputStream(context.getDatabasePath(DATABASE_NAME)).getChannel();
		FileChannel dst = new FileOutputStream(copy).getChannel();
		try {
			dst.transferFrom(src, 0, src.size());
		} finally {
			src.close();
			dst.close();
		}
		return true;
	}
}
