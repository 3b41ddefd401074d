/*
 * Models a recurring entry template holding an amount, one or two accounts, a category, a type, a
 * periodicity and the date of the next occurrence, cached in a static map by id. saveEcriture can
 * first turn the template into a new Ecriture and save it, which applies the amount to the account
 * balances. It then moves the next date forward by one period and persists the template. save
 * inserts or updates the provider row and broadcasts an update action. A new empty template sits
 * under id 0 until its first insert.
 */
package fr.fenledor.monescarcelle.object;

import android.app.Activity;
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

public class EcritureAuto {
		
	public static final int[] TYPE = {10, 20, 30, 100, 110};

    public static final int CHEQUE = 10;
    public static final int CB = 20;
    public static final int ESPECES = 30;
    public static final int VIREMENT = 100;
    public static final int PRELEVEMENT = 110;
	
	/**
	 * The form stores the position in its periodicity list, so these keep the values 0 to 4.
	 */
	public static final int HEBDOMADAIRE = 0;
	public static final int MENSUEL = 1;
	public static final int TRIMESTRIEL = 2;
	public static final int SEMESTRIEL = 3;
	public static final int ANNUEL = 4;
	
    private static HashMap<Long,EcritureAuto> list = new HashMap<Long,EcritureAuto>();
    /**
     * Shared by all instances; getDate and saveEcriture both reset it from the stored milliseconds
     * before reading or adding.
     */
    private static Calendar cal = Calendar.getInstance();
    
	public static HashMap<Long, EcritureAuto> getList() {
		return list;
	}
	public static void setList(HashMap<Long, EcritureAuto> list) {
		EcritureAuto.list = list;
	}
	public static EcritureAuto get(long id) {
		return list.get(id);
	}
	private long id;
    private long date;
    public int getPeriodicite() {
		return periodicite;
	}
	public void setPeriodicite(int periodicite) {
		this.periodicite = periodicite;
	}
	private double montant;
    private long idCompte1;
    private long idCompte2;
    private long idCategorie;
    private int type;
    private int periodicite;
    private String description;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * retourne la date en millisecondes après 1970 (usage pour ContentProvider notamment)
	 */
	public long getDateInMilli() {
		return date;
	}
	/**
	 * retourne une date
	 */
	public Date getDate(){
		cal.setTimeInMillis(date);
		return cal.getTime();
	}
	/**
	 * @param date en millisecondes après 1970
	 */
	public void setDate(long date) {
		this.date = date;
	}
	public void setDate(Date date){
		this.date = date.getTime();
	}
	public double getMontant() {
		return montant;
	}
	public void setMontant(double montant) {
		this.montant = montant;
	}
	public long getIdCompte1() {
		return idCompte1;
	}
	public void setIdCompte1(long idCompte1) {
		this.idCompte1 = idCompte1;
	}
	public long getIdCompte2() {
		return idCompte2;
	}
	public void setIdCompte2(long idCompte2) {
		this.idCompte2 = idCompte2;
	}
	public long getIdCategorie() {
		return idCategorie;
	}
	public void setIdCategorie(long idCategorie) {
		this.idCategorie = idCategorie;
	}
	/**
	 * Reads the second account and the category from the Compte and Categorie caches, so both must
	 * already be loaded. The result is the account description, followed by a slash and the
	 * category description when a category is set.
	 */
	public String getDestString(){
		String ret = Compte.get(this.idCompte2).getDescription();
		if (this.idCategorie != 0) {
			ret += "/"+Categorie.get(this.idCategorie).getDescription();
		}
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
	/**
	 * Position of the type in TYPE, so VIREMENT gives 3; a type missing from the array, such as
	 * the default 0, gives a negative value.
	 */
	public int getTypeIndex()
	{
		return Arrays.binarySearch(EcritureAuto.TYPE, type);
	}	
	/**
	 * Takes a position from 0 to 4 and stores the matching type code.
	 */
	public void setIndexType(int type)
	{
		this.type = TYPE[type];
	}
	public void setType(int type) {
		this.type = type;
	}	
	public EcritureAuto() {
		this.date = Calendar.getInstance().getTimeInMillis();
		this.montant = 0;
		this.idCompte1 = 0;
		this.idCompte2 = 0;
		this.idCategorie = 0;
		this.type = 0;
		this.periodicite = MENSUEL;
		this.description = "";
		this.id = 0;
		list.put(this.id,this);
	}	
	private EcritureAuto(long newId, long newDate, double newMontant, long newIdCompte1, long newIdCompte2, long newIdCategorie, int newType, int newPeriodicite, String newDescription) {
		this.id = newId;
		this.date = newDate;
		this.montant = newMontant;
		this.idCompte1 = newIdCompte1;
		this.idCompte2 = newIdCompte2;
		this.idCategorie = newIdCategorie;
		this.type = newType;
		this.periodicite = newPeriodicite;
		this.description = newDescription;
		list.put(this.id,this);
	}	
	public static EcritureAuto Create(long newId, long newDate, double newMontant, long newIdCompte1, long newIdCompte2, long newIdCategorie, int newType, int newPeriodicite, String newDescription)
	{
	  return new EcritureAuto(newId, newDate, newMontant, newIdCompte1, newIdCompte2, newIdCategorie, newType, newPeriodicite, newDescription);
	}
		
	public void saveEcriture(Context ctx, boolean createEcriture){
		//On crée l'écriture si on confirme générer l'écriture
		if (createEcriture){
			// A fresh Ecriture starts at id 0 with zero accounts and amount, so the setters record
			// zero old values. Its save therefore only adds the amount to the accounts and has
			// nothing to take off.
			Ecriture ecriture = new Ecriture();
			// Adds between 0 and 999 milliseconds to the template date; 1000 plus 523.7 truncates
			// to 1523.
			ecriture.setDate((long) (this.date + Math.random()*1000));
			ecriture.setDescription(this.description);
			ecriture.setIdCompte1(this.idCompte1);
			ecriture.setIdCompte2(this.idCompte2);
			ecriture.setIdCategorie(this.idCategorie);
			ecriture.setMontant(this.montant);
			ecriture.setType(this.type);
			ecriture.save(ctx);
		}

		// Calendar clamps the day when adding months: 31 January plus MENSUEL gives the last day
		// of February. Because that date is stored, later months continue from that day.
		cal.setTimeInMillis(date);
		// A periodicite outside 0 to 4 matches no case, so the date is saved unchanged.
		switch (periodicite){
			case HEBDOMADAIRE: 
				cal.add(Calendar.DATE, 7);
				break;
			case MENSUEL: 
				cal.add(Calendar.MONTH, 1);
				break;
			case TRIMESTRIEL: 
				cal.add(Calendar.MONTH, 3);
				break;
			case SEMESTRIEL: 
				cal.add(Calendar.MONTH, 6);
				break;
			case ANNUEL: 
				cal.add(Calendar.YEAR, 1);
				break;
		}
		date = cal.getTimeInMillis();
		save(ctx);
	}
		
	/**
	 * The next date is stored in the date_prochaine column. Id 0 triggers an insert, and the new
	 * id is parsed from the last segment of the returned Uri.
	 */
	public void save(Context activity) {
		Uri baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("montant", montant);
		cv.put("date_prochaine", date);
		cv.put("id_compte1", idCompte1);
		cv.put("id_compte2", idCompte2);
		cv.put("id_categorie", idCategorie);
		cv.put("type", type);
		cv.put("periodicite", periodicite);
		if (id != 0) {
			activity.getContentResolver().update(baseUri, cv, "_id=" + this.id, null);
		}
		else {
			this.id = Long.parseLong(activity.getContentResolver().insert(baseUri, cv).getLastPathSegment());
			list.remove(0L);
		}

		//On diffuse la mise à jour des données
		Intent intent = new Intent();
		intent.setAction("fr.fenledor.monescarcelle.update");
	    // Sends the update action as a broadcast through a PendingIntent; if it is cancelled, the
	    // exception is only printed.
	    PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(activity, 0, intent, 0);
	    try {
	        pendingIntentUpdate.send();
	    } catch (PendingIntent.CanceledException e) {
	        e.printStackTrace();
	    }		
	}
	
	/**
	 * Removes the provider row only; the object stays in the static map.
	 */
	public void delete(Activity activity) {
		Uri baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
		activity.getContentResolver().delete(baseUri, "_id=" + this.id, null);
	}


}
