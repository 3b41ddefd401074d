/*
 * Keeps an in-memory cache of account categories, indexed both by id and by owning account id, and
 * writes a category back through the app's content provider. Every constructor registers the new
 * object through put, so the two static maps fill as objects are built. get and getByCompte then
 * read from these maps. save sends the fields as an update when the id is nonzero, or as an insert
 * when it is zero.
 */
package fr.fenledor.monescarcelle.dummy;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Categorie implements Comparable<Categorie>{
	private static TreeMap<Long,Categorie> list = new TreeMap<Long,Categorie>();
	/**
	 * Groups categories by account id; each list keeps insertion order and holds the same object
	 * again if put is called again with it.
	 */
	private static TreeMap<Long, ArrayList<Categorie>> list_by_compte = new TreeMap<Long, ArrayList<Categorie>>();

	public static TreeMap<Long, Categorie> getList() {
		return list;
	}

	public static void setList(TreeMap<Long, Categorie> list) {
		Categorie.list = list;
	}

	public static Categorie get(long id) {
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

	public long getId_compte() {
		return id_compte;
	}

	public void setId_compte(long id_compte) {
		this.id_compte = id_compte;
	}

	private long id;
	private String description;
	private long id_compte;
	

	public Categorie() {
		this.id=0;
		this.description="";
		this.id_compte=0;
		// An unsaved category registers under id 0, replacing any earlier id-0 entry in the id map
		// but adding another element to its account's list.
		put(id,id_compte,this);
	}
	
	private Categorie(long id, String description,long id_compte) {
		this.id=id;
		this.description=description;
		this.id_compte=id_compte;
		put(id,id_compte,this);
	}
	
	public static Categorie Create(long id, String description,long id_compte){
		return new Categorie(id, description,id_compte);
	}
	
	/**
	 * Empties only the per-account grouping; the id map keeps its entries.
	 */
	public static void init(){
		list_by_compte.clear();
	}
	
	public static void put(long id,long id_compte, Categorie cat){
		list.put(id, cat);
		ArrayList<Categorie> l;
		if (list_by_compte.containsKey(id_compte))
			l=list_by_compte.get(id_compte);
		else{
			l=new ArrayList<Categorie>();
			list_by_compte.put(id_compte,l);
		}
		l.add(cat);
	}
	
	/**
	 * Returns null, not an empty list, for an account with no registered categories.
	 */
	public static List<Categorie> getByCompte(long id_compte){
		return list_by_compte.get(id_compte);
	}

	@Override
	public String toString() {
		return description;
	}
	
	public void save(Context ctx) {
		Uri baseUri;
		baseUri=MonEscarcelleContentProvider.CATEGORIES_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("id_compte", id_compte);
		// A nonzero id names an existing row, matched by _id; id 0 means a new row is inserted.
		if (id!=0)
			ctx.getContentResolver().update(baseUri, cv, "_id="+id, null);
		else{
			ctx.getContentResolver().insert(baseUri,cv);
		}
    }
	

	/**
	 * Orders by description ascending with String.compareTo, so uppercase letters sort before
	 * lowercase.
	 */
	@Override
	public int compareTo(Categorie another) {
		String s1=((Categorie)another).getDescription();
		String s2=this.getDescription();
		return s2.compareTo(s1);
	}

}
