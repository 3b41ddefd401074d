/*
 * Models a transfer of an amount between two accounts, with a static cache of entries keyed by id
 * and a per-entry running balance for each side. The amount is signed from the point of view of
 * idCompte1, and the account-aware accessors negate it for any other account. save persists the
 * entry and then adjusts both accounts' balances in Compte's cache by the difference between the
 * amount last saved or loaded and the current one. It then writes those accounts and broadcasts an
 * update intent.
 */
package fr.fenledor.monescarcelle.dummy;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import fr.fenledor.monescarcelle.contentprovider.MonEscarcelleContentProvider;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Ecriture
{
	
	public static final int CHEQUE = 10;
	public static final int CB = 20;
	public static final int ESPECES = 30;
	public static final int VIREMENT = 100;
	public static final int PRELEVEMENT = 110;
	public static final int[] TYPE = { CHEQUE, CB, ESPECES, VIREMENT, PRELEVEMENT };

	private static HashMap<Long, Ecriture> list = new HashMap<Long, Ecriture>();
	/**
	 * One Calendar shared by all instances, used by getDate to turn the stored milliseconds into a
	 * Date.
	 */
	private static Calendar cal=Calendar.getInstance();

	/**
	 * Amount as last loaded or saved; save applies only the gap between it and montant to the
	 * account balances.
	 */
	private double old_montant=0;

	/**
	 * Slot 0 holds the balance seen from idCompte1, slot 1 the balance for any other account id.
	 */
	private double[] solde=new double[2]; 
	public double getSolde(long id_compte) {
		return id_compte==idCompte1?solde[0]:solde[1];
	}

	public void setSolde(long id_compte,double value) {
		if (id_compte==idCompte1){
			solde[0]=value;
		}
		else{
			solde[1]=value;
		}
	}

	public static HashMap<Long, Ecriture> getList() {
		return list;
	}

	public static void setList(HashMap<Long, Ecriture> list) {
		Ecriture.list = list;
	}

	public static Ecriture get(long id) {
		return list.get(id);
	}


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getDateInMilli() {
		return date;
	}

	public Date getDate(){
		cal.setTimeInMillis(date);
		return cal.getTime();
	}
	
	public void setDate(long date) {
		this.date = date;
	}

	public void setDate(Date date) {
		this.date = date.getTime();
	}

	public double getMontant() {
		return montant;
	}

	public double getMontant(long id_compte) {
		// Example: montant 50 with idCompte1 3 and idCompte2 7 gives 50 for account 3 and -50 for
		// account 7.
		return id_compte!=idCompte1?-montant:montant;
	}

	public void setMontant(double montant) {
		// Records the prior amount first, so the next save applies only the change.
		old_montant=this.montant;
		this.montant = montant;
	}
	
	public void setMontant(long id_compte,double montant) {
		old_montant=this.montant;
		if (id_compte!=idCompte1)
			this.montant = -montant;
		else
			this.montant = montant;
	}

	public long getSource(long id_compte){
		// Any id other than idCompte1 yields idCompte2, even an id matching neither side.
		return id_compte==idCompte1?idCompte1:idCompte2;
	}
	public long getDest(long id_compte){
		return id_compte==idCompte1?idCompte2:idCompte1;
	}

	public long getIdCompte1() {
		return idCompte1;
	}

	public void setIdCompte1(long compte1) {
		this.idCompte1 = compte1;
	}

	public long getIdCompte2() {
		return idCompte2;
	}

	public void setIdCompte2(long compte2) {
		this.idCompte2 = compte2;
	}

	public long getIdCategorie() {
		return idCategorie;
	}

	public void setIdCategorie(long categorie) {
		this.idCategorie = categorie;
	}

	public String getDestString(long id_source){
		// Both accounts, and the category when set, must already be in the static caches, since
		// these lookups read the caches only; the result is the opposite account's description,
		// optionally followed by "/" and the category description.
		String ret=id_source==this.idCompte1?Compte.get(idCompte2).getDescription():Compte.get(idCompte1).getDescription();
		if (idCategorie!=0)
			ret+="/"+Categorie.get(idCategorie).getDescription();
		return ret;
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
	
	public int getTypeIndex(){
		return Arrays.binarySearch(TYPE, type);
	}
	
	public void setIndexType(int type){
		this.type=TYPE[type];
	}

	public void setType(int type) {
		this.type = type;
	}

	private long date;
	private double montant;
	private long idCompte1;
	private long idCompte2;
	private long idCategorie;
	private int type;
	private String description;
	private long id;

	public Ecriture() {
		this.date = Calendar.getInstance().getTimeInMillis();
		this.montant = 0;
		this.idCompte1 = 0;
		this.idCompte2 = 0;
		this.idCategorie = 0;
		this.type = 0;
		this.description = "";
		this.id = 0;
		// Unsaved entries share key 0 in the static map, so each new one replaces the previous one
		// there.
		this.list.put(id, this);
	}
	
	private Ecriture(long id, long date,double montant, long id_compte1, long id_compte2, long id_categorie, int type,String description) {

		this.id = id;
		this.date = date;
		this.montant=montant;
		this.idCompte1 = id_compte1;
		this.idCompte2=id_compte2;
		this.idCategorie=id_categorie;
		this.type = type;
		this.description = description;
		// Starting old_montant at the loaded amount means saving an unchanged entry leaves both
		// balances as they were.
		this.old_montant = montant;
		this.list.put(this.id, this);
	}

	public static Ecriture Create(long id, long date,double montant, long id_compte1, long id_compte2, long id_categorie, int type,String description) {
		return new Ecriture(id, date,montant, id_compte1, id_compte2, id_categorie, type,description);
	}
	
	public void save(Context ctx) {
		Uri baseUri;
		baseUri = MonEscarcelleContentProvider.ECRITURES_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("montant", montant);
		cv.put("date", date);
		cv.put("id_compte1", idCompte1);
		cv.put("id_compte2", idCompte2);
		cv.put("id_categorie", idCategorie);
		cv.put("type", type);
		if (id != 0)
			ctx.getContentResolver().update(baseUri, cv, "_id=" + id, null);
		else {
			// The inserted row's id is read from the last path segment of the returned URI, so
			// later saves of this object update that row.
			id = Long.parseLong(ctx.getContentResolver().insert(baseUri, cv).getLastPathSegment());
		}
		
		// Apply the amount change to both accounts' balances
		Compte c;
		c=Compte.get(idCompte1);
		// Example: old_montant 20 and montant 50 turn an account 1 balance of 100 into 130 and an
		// account 2 balance of 40 into 10.
		c.setSolde(c.getSolde()-old_montant+montant);
		c.save(ctx);

		c=Compte.get(idCompte2);
		c.setSolde(c.getSolde()+old_montant-montant);
		c.save(ctx);
		
		// The stored amount is what the next save replaces.
		old_montant=montant;
		Intent intent = new Intent("fr.fenledor.monescarcelle.update");
		// The broadcast carries only this action string; a CanceledException is just logged, after
		// the entry and balances are already written.
		PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		try {
			pendingIntentUpdate.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

    }

}
