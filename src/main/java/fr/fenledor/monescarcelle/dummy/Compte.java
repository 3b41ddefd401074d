/*
 * Represents an account with a type code, budget and balance, and keeps every account built
 * through Create in a static id map plus one of two split maps chosen by type. get(id, ctx) fills
 * the cache from the content provider on a miss, while get(id) reads the cache only. save writes
 * the fields back as an update or an insert depending on whether the id is zero. Ecriture and
 * EcritureAuto look accounts up through get(id), so accounts must be loaded before entries use
 * them.
 */
package fr.fenledor.monescarcelle.dummy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;
import fr.fenledor.monescarcelle.database.ComptesTable;

import java.util.Arrays;
import java.util.TreeMap;

public class Compte implements Comparable<Compte>{
	
	public static final int COURANT=10;
	public static final int CB=20;
	public static final int ESPECES=30;
	public static final int PRET=60;
	public static final int PLACEMENT=80;
	public static final int DEPENSES=100;
	public static final int RECETTES=200;
	/**
	 * Kept in ascending order because getTypeIndex runs a binary search on it; a code's position
	 * in this array is the index that setIndexType takes and getTypeIndex returns.
	 */
	public static final int[] TYPE={COURANT,CB,ESPECES,PRET,PLACEMENT,DEPENSES,RECETTES};
	
	private static TreeMap<Long,Compte> list = new TreeMap<Long,Compte>();
	/**
	 * Accounts whose type is below DEPENSES, such as COURANT, CB, ESPECES, PRET and PLACEMENT;
	 * list_autre receives DEPENSES, RECETTES and any higher code.
	 */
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

	// Loads the account from the content provider when it is not cached yet
	public static Compte get(long id,Context ctx) {
		// Queries by _id only on a cache miss; Create registers each returned row in the maps, so
		// the final lookup reads what was just loaded.
		if (!list.containsKey(id)){
			Uri baseUri;
			baseUri=MonEscarcelleContentProvider.COMPTES_URI;
			Cursor cur=ctx.getContentResolver().query(baseUri, ComptesTable.getProjection(), "_id =? ", new String[]{String.valueOf(id)}, null);
			cur.moveToFirst();
			do{
				Compte.Create(cur.getLong(cur.getColumnIndex("_id")), cur.getString(cur.getColumnIndex("description")),cur.getInt(cur.getColumnIndex("type")),cur.getDouble(cur.getColumnIndex("budget")),cur.getDouble(cur.getColumnIndex("solde")));
			}while(cur.moveToNext());
			cur.close();
		}
		return list.get(id);
	}

	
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

	public double getBudget() {
		return budget;
	}

	public void setBudget(double budget) {
		this.budget = budget;
	}

	public double getSolde() {
		return solde;
	}

	public void setSolde(double solde) {
		this.solde = solde;
	}

	private long id;
	private String description;
	private int type;
	private double budget;
	private double solde;
	

	public Compte() {
		this.id=0;
		this.description="";
		this.type=0;
		this.budget=0;
		this.solde=0;
		// The public constructor registers under id 0 in the main map only, not in either split
		// map.
		list.put(id,this);
	}
	
	private Compte(long id, String description, int type, double budget,double solde) {
		this.id=id;
		this.description=description;
		this.type=type;
		this.budget=budget;
		this.solde=solde;
		// Example: PRET (60) goes to list_bancaire, RECETTES (200) to list_autre.
		if (this.type<DEPENSES){
			list_bancaire.put(this.id,this);
		}
		else{
			list_autre.put(this.id,this);
		}

		list.put(this.id,this);
	}
	
	public static Compte Create(long id, String description, int type, double budget,double solde){
		return new Compte(id, description, type, budget,solde);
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
	public String toString() {
		return description;
	}
	
	/**
	 * Maps a type code to its position: PRET (60) gives 3, while a code absent from TYPE gives a
	 * negative value.
	 */
	public int getTypeIndex(){
		return Arrays.binarySearch(TYPE, type);
	}
	
	/**
	 * Takes a position, not a code: index 3 sets type to PRET (60), and an index outside 0 to 6
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setIndexType(int type){
		this.type=TYPE[type];
	}
	
	public void save(Context ctx) {
		Uri baseUri;
		baseUri=MonEscarcelleContentProvider.COMPTES_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("budget", budget);
		cv.put("solde", solde);
		cv.put("type", type);
		if (id!=0)
			ctx.getContentResolver().update(baseUri, cv, "_id="+id, null);
		else{
			ctx.getContentResolver().insert(baseUri,cv);
		}
    }
	

	/**
	 * Sorts by description in ascending String order.
	 */
	@Override
	public int compareTo(Compte another) {
		String s1=((Compte)another).getDescription();
		String s2=this.getDescription();
		return s2.compareTo(s1);
	}

}
