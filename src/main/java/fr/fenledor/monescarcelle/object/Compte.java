/*
 * Holds accounts in three static caches keyed by id: all accounts, banking ones (type below
 * DEPENSES) and the others. The private constructor that Create calls fills these caches. get(id,
 * ctx) loads a missing account from the content provider before reading the cache. A new empty
 * account sits under id 0 until save inserts it and removes the id-0 entries. The pointed amount
 * travels in the budget column.
 */
package fr.fenledor.monescarcelle.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.ComptesTable;

import java.util.Arrays;
import java.util.TreeMap;

public class Compte implements Comparable<Compte> {		
	
	/**
	 * Must stay in ascending order, since getTypeIndex runs a binary search on it; a position in
	 * this array is what setIndexType takes.
	 */
	public static final int[] TYPE = {10, 20, 30, 60, 80, 100, 200};

    public static final int COURANT = 10;
    public static final int CB = 20;
    public static final int ESPECES = 30;
    public static final int PRET = 60;
    public static final int PLACEMENT = 80;
	
	public static final int DEPENSES = 100;
	public static final int RECETTES = 200;
	
    private static TreeMap<Long,Compte> list = new TreeMap<Long,Compte>();
    private static TreeMap<Long,Compte> list_bancaire = new TreeMap<Long,Compte>();
    private static TreeMap<Long,Compte> list_autre = new TreeMap<Long,Compte>();
    
	public static TreeMap<Long, Compte> getList() {
		return list;
	}
	public static void setList(TreeMap<Long, Compte> list) {
		Compte.list = list;
	}
	public static Compte get(long id) {
		return list.get(id);
	}
	/**
	 * Query results go through Create, so each loaded row also lands in list_bancaire or
	 * list_autre according to its type; an id already cached skips the query.
	 */
	public static Compte get(long id, Context ctx) {
		if (!list.containsKey(id)){
			Uri baseUri = MonEscarcelleContentProvider.COMPTES_URI;
			Cursor cur = ctx.getContentResolver().query(baseUri, ComptesTable.getProjection(),
					"_id =? ", new String[] {String.valueOf(id)},null);		
			cur.moveToFirst();	
			do {
				// The budget column fills the pointed amount, matching what save writes under that
				// name.
				Compte.Create(cur.getLong(cur.getColumnIndex("_id")),
							cur.getString(cur.getColumnIndex("description")),
							cur.getInt(cur.getColumnIndex("type")),
							cur.getDouble(cur.getColumnIndex("budget")),
							cur.getDouble(cur.getColumnIndex("solde"))
					);
			} while (cur.moveToNext());
			cur.close();
		}
		return list.get(id);
	}
	private long id;
    private String description;
    private int type;
    private double pointee;
    private double solde;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public double getPointee() {
		return pointee;
	}
	public void setPointee(double montant) {
		this.pointee = montant;
	}
	public double getSolde() {
		return solde;
	}
	public void setSolde(double solde) {
		this.solde = solde;
	}
	/**
	 * Registered only in the full map, not in the banking or other maps.
	 */
	public Compte() {
		this.id = 0;
		this.description = "";
		this.type = 0;
		this.pointee = 0.0;
		this.solde = 0.0;
		list.put(this.id, this);
	}	
	private Compte(long newId, String newDescription, int newType, double newPointee, double newSolde) {
		this.id = newId;
		this.description = newDescription;
		this.type = newType;
		this.pointee = newPointee;
		this.solde = newSolde;
		// Types 10 to 80 count as banking; DEPENSES (100) and RECETTES (200) go to list_autre.
		if (this.type < DEPENSES)
			list_bancaire.put(this.id,this);
		else
			list_autre.put(this.id,this);
		list.put(this.id, this);
	}	
	public static Compte Create(long newId, String newDescription, int newType, double newPointee, double newSolde)
	{
	  return new Compte(newId,  newDescription,  newType,  newPointee,  newSolde);
	}
	public static TreeMap<Long, Compte> getList_bancaire() {
		return list_bancaire;
	}
	public static void setList_bancaire(TreeMap<Long, Compte> list_short) {
		Compte.list_bancaire = list_short;
	}
	public static TreeMap<Long, Compte> getList_autre() {
		return list_autre;
	}
	public static void setList_autre(TreeMap<Long, Compte> list_short) {
		Compte.list_autre = list_short;
	}
	
	@Override
	public String toString(){
		return description;
	}
	
	/**
	 * Gives the type's position in TYPE, so 60 gives 3; a type missing from the array, such as the
	 * default 0, gives a negative value.
	 */
	public int getTypeIndex()
	{
		return Arrays.binarySearch(Compte.TYPE, type);
	}	
	/**
	 * Takes a position, not a type code: 3 sets PRET (60), and positions outside 0 to 6 throw.
	 */
	public void setIndexType(int type)
	{
		this.type = TYPE[type];
	}
	
	public void save(Context context) {
		Uri baseUri = MonEscarcelleContentProvider.COMPTES_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("budget", pointee);
		cv.put("solde", solde);
		cv.put("type", type);
		// Id 0 marks an unsaved account, which is inserted, with its new id parsed from the last
		// segment of the returned Uri; otherwise the row with that _id is updated.
		if (id != 0) {
			context.getContentResolver().update(baseUri, cv, "_id=" + this.id, null);
		}
		else {
			this.id = Long.parseLong(context.getContentResolver().insert(baseUri, cv).getLastPathSegment());
			// on retire l'élément provisoire d'id 0 des listes
			list.remove(0L);
			list_bancaire.remove(0L);
			list_autre.remove(0L);
		}
	}
	
	
	@Override
	public int compareTo(Compte another) {
		String s1, s2;
		s1 = another.getDescription();
		s2 = this.getDescription();
		return s2.compareTo(s1);
	}


}
