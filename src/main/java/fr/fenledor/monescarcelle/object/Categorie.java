/*
 * Keeps categories in two static caches, one keyed by id and one grouping them by account id, both
 * filled by put, which each constructor calls. A new empty category is indexed under id 0 and
 * account 0 until save inserts it through the content provider, takes the generated id and drops
 * the id-0 entries. An existing category is updated by id. Display and ordering both use the
 * description.
 */
package fr.fenledor.monescarcelle.object;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Categorie implements Comparable<Categorie> {		
	
    /**
     * Maps each category id to its object; a later put with the same id replaces the earlier one.
     */
    private static TreeMap<Long,Categorie> list = new TreeMap<Long,Categorie>();
    /**
     * put appends to these per-account lists without checking, so calling it twice for the same
     * object lists that object twice.
     */
    private static TreeMap<Long,ArrayList<Categorie>> list_by_compte = new TreeMap<Long,ArrayList<Categorie>>();
    
	public static TreeMap<Long, Categorie> getList() {
		return list;
	}
	public static void setList(TreeMap<Long, Categorie> list) {
		Categorie.list = list;
	}
	public static Categorie get(long id) {
		return list.get(id);
	}
	private long id;
    private String description;
    private long id_compte;
    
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
	
	public Categorie() {
		this.id = 0;
		this.description = "";
		this.id_compte = 0;
		put(this.id, this.id_compte, this);
	}	

	private Categorie(long newId, String newDescription, long newIdCompte) {
		this.id = newId;
		this.description = newDescription;
		this.id_compte = newIdCompte;
		put(this.id, this.id_compte, this);
	}

	public static Categorie Create(long newId, String newDescription, long newIdCompte)
	{
	  return new Categorie(newId,  newDescription,  newIdCompte);
	}
	
	/**
	 * Clears only the per-account lists; the id map keeps its entries.
	 */
	public static void init(){
		list_by_compte.clear();
	}
	
	public static void put(long id, long id_compte, Categorie cat){
		list.put(id, cat);
		ArrayList<Categorie> categories;
		if (list_by_compte.containsKey(id_compte)){
			categories = list_by_compte.get(id_compte);
		}
		else{
			categories = new ArrayList<Categorie>();
			list_by_compte.put(id_compte, categories);
		}
		categories.add(cat);
	}
	
	/**
	 * Returns null, not an empty list, for an account with no category indexed.
	 */
	public static List<Categorie> getByCompte(long id_compte) {
		return list_by_compte.get(id_compte);
	}
	
	@Override
	public String toString(){
		return description;
	}

	/**
	 * With id 0 the row is inserted and the id is parsed from the last segment of the returned
	 * Uri, so a Uri ending in 12 gives id 12; any other id updates the row whose _id matches.
	 */
	public void save(Context context) {
		Uri baseUri = MonEscarcelleContentProvider.CATEGORIES_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("id_compte", id_compte);
		if (id != 0) {
			context.getContentResolver().update(baseUri, cv, "_id=" + this.id, null);
		}
		else {
			this.id = Long.parseLong(context.getContentResolver().insert(baseUri, cv).getLastPathSegment());
			// on retire l'élément provisoire d'id 0 des listes
			try {
				// The provisional entry was indexed under account 0. If no list exists for it this
				// throws; that case is ignored and the id map is still cleaned.
				list_by_compte.get(0L).remove(get(0));
			}
			catch (Exception e){				
			}
			list.remove(0L);
		}
	}
	
	/**
	 * Orders by description in String's natural order, which compares character codes, so
	 * upper-case letters sort before lower-case ones.
	 */
	@Override
	public int compareTo(Categorie another) {
		String s1, s2;
		s1 = another.getDescription();
		s2 = this.getDescription();
		return s2.compareTo(s1);
	}


}
