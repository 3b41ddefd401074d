package fr.fenledor.monescarcelle.object;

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

/**
 * A movement between idCompte1 and idCompte2. montant is signed from idCompte1's side, and both
 * account balances follow it on save.
 */
public class Ecriture {
		
	public static final int[] TYPE = {10, 20, 30, 100, 110};

    public static final int CHEQUE = 10;
    public static final int CB = 20;
    public static final int ESPECES = 30;
    public static final int VIREMENT = 100;
    public static final int PRELEVEMENT = 110;
	
    private static HashMap<Long,Ecriture> list = new HashMap<Long,Ecriture>();
    private static Calendar cal = Calendar.getInstance();
    /**
     * The stored amount and accounts, kept when the entry is loaded or saved and recorded by the
     * setters, so save can take the old effect off the balances.
     */
    private double old_montant = 0;
    private long old_idCompte1 = 0, old_idCompte2 = 0;
    /**
     * Running balance per side: index 0 for idCompte1, index 1 for any other id. save_ecriture
     * does not write it.
     */
    private double[] solde = new double[2];
    
	public static HashMap<Long, Ecriture> getList() {
		return list;
	}
	public static void setList(HashMap<Long, Ecriture> list) {
		Ecriture.list = list;
	}
	public static Ecriture get(long id) {
		return list.get(id);
	}
	private long id;
    private long date;
    private double montant;
    private long idCompte1;
    private long idCompte2;
    private long idCategorie;
    private int type;
    private String description;
    private int pointee;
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
		// Reuses one static Calendar shared by all entries; getTime returns a new Date.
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
	/**
	 * retourne le montant en soustrayant si le compte est la source (compte négatif)
	 * @param id_compte
	 */
	public double getMontant(long id_compte) {
		// Any id other than idCompte1 counts as the other side: with montant 50, compte1 sees 50
		// and any other id sees -50.
		if (id_compte == idCompte1)
			return montant;
		else
			return -montant;			
	}
	public void setMontant(double montant) {
		this.old_montant = this.montant;
		this.montant = montant;
	}
	/**
	 * The input is from id_compte's side: setMontant(compte2, 30) stores -30, so
	 * getMontant(compte2) gives back 30.
	 */
	public void setMontant(long id_compte, double montant) {
		this.old_montant = this.montant;
		if (id_compte != idCompte1)
			this.montant = -montant;
		else
			this.montant = montant;
	}
	/**
	 * Retourne l'id de la compte source pour cette écriture
	 * @param id_compte : Compte destination
	 */
	public long getSource(long id_compte) {
		// Returns id_compte itself when it equals idCompte1, else idCompte2, whatever id was
		// passed.
		if (id_compte == idCompte1)
			return idCompte1;
		else
			return idCompte2;
	}
	/**
	 * Retourne l'id de la compte destination pour cette écriture
	 * @param id_compte : Compte source
	 */
	public long getDest(long id_compte) {
		if (id_compte == idCompte1)
			return idCompte2;
		else
			return idCompte1;
	}
	public long getIdCompte1() {
		return idCompte1;
	}
	public void setIdCompte1(long idCompte1) {
		this.old_idCompte1 = this.idCompte1;
		this.idCompte1 = idCompte1;
	}
	public long getIdCompte2() {
		return idCompte2;
	}
	public void setIdCompte2(long idCompte2) {
		this.old_idCompte2 = this.idCompte2;
		this.idCompte2 = idCompte2;
	}
	public long getIdCategorie() {
		return idCategorie;
	}
	public void setIdCategorie(long idCategorie) {
		this.idCategorie = idCategorie;
	}
	/**
	 * Gives the other account's description, then "/" and the category. With no counterpart
	 * account it starts with "/"; with neither it is empty.
	 */
	public String getDestString(long id_compte){
		String ret="";
		if (this.idCompte2!=0)
			if (id_compte == this.idCompte1){
				ret = Compte.get(this.idCompte2).getDescription();
			}
			else
				ret = Compte.get(this.idCompte1).getDescription();		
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
	public int getTypeIndex()
	{
		return Arrays.binarySearch(Ecriture.TYPE, type);
	}	
	public void setIndexType(int type)
	{
		this.type = TYPE[type];
	}
	public void setType(int type) {
		this.type = type;
	}	
	/**
	 * Blank entry dated now, registered under id 0 until saved.
	 */
	public Ecriture() {
		this.date = Calendar.getInstance().getTimeInMillis();
		this.montant = 0;
		this.idCompte1 = 0;
		this.idCompte2 = 0;
		this.idCategorie = 0;
		this.type = 0;
		this.description = "";
		this.id = 0;
		this.pointee = 0;
		list.put(this.id, this);
	}	
	private Ecriture(long newId, long newDate, double newMontant, long newIdCompte1, long newIdCompte2, long newIdCategorie, int newType, String newDescription, int newPointee) {
		this.id = newId;
		this.date = newDate;
		this.montant = newMontant;
		this.idCompte1 = newIdCompte1;
		this.idCompte2 = newIdCompte2;
		this.idCategorie = newIdCategorie;
		this.type = newType;
		this.description = newDescription;
		this.pointee = newPointee;
		this.old_montant = newMontant;
		this.old_idCompte1 = newIdCompte1;
		this.old_idCompte2 = newIdCompte2;
		list.put(this.id, this);
	}	
	public static Ecriture Create(long newId, long newDate, double newMontant, long newIdCompte1, long newIdCompte2, long newIdCategorie, int newType, String newDescription, int newPointee)
	{
	  return new Ecriture(newId, newDate, newMontant, newIdCompte1, newIdCompte2, newIdCategorie, newType, newDescription, newPointee);
	}

	/**
	 * setter pour renseigner le solde du compte correspondant à l'id
	 * @param id_compte
	 * @param s
	 */
	public void setSolde(long id_compte, double s) {
		// Any id other than idCompte1 writes the second slot.
		if (id_compte == this.idCompte1)
			this.solde[0] = s;
		else
			this.solde[1] = s;			
	}
	
	/**
	 * getter pour retourner le solde du compte correspondant à l'id
	 * @param id_compte
	 */
	public double getSolde(long id_compte) {
		if (id_compte == this.idCompte1)
			return this.solde[0];
		else
			return this.solde[1];
	}

	public void save(Context context) {
		save_ecriture(context);
		// on ajuste le solde de la compte si l'écriture
		// a été créée, ou a une autre compte associée
		// ou son montant a été changé
		if (old_idCompte1 != 0 && old_montant != 0) {
			Compte old_c1 = Compte.get(old_idCompte1);
			old_c1.setSolde(old_c1.getSolde() - old_montant);
			old_c1.save(context);
		}
		// idCompte1 gains montant and idCompte2 loses it: a movement of 50 shifts 50 between the
		// two balances.
		Compte c1 = Compte.get(idCompte1);
		c1.setSolde(c1.getSolde() + montant);
		c1.save(context);
		if (old_idCompte2 != 0 && old_montant != 0) {
			Compte old_c2 = Compte.get(old_idCompte2);
			old_c2.setSolde(old_c2.getSolde() + old_montant);
			old_c2.save(context);
		}
		// An entry with only a category has no second account.
		if (idCompte2 != 0) {
			Compte c2 = Compte.get(idCompte2);
			c2.setSolde(c2.getSolde() - montant);
			c2.save(context);
		}
		// on a sauvé : ce qui est enregistré est l'effet que la prochaine sauvegarde retire
		old_montant = montant;
		old_idCompte1 = idCompte1;
		old_idCompte2 = idCompte2;

		//On diffuse la mise à jour des données
    	Intent intent = new Intent();
        intent.setAction("fr.fenledor.monescarcelle.update");
        // Request code 0 and no flags; listeners for this action learn that data changed. A
        // canceled intent is only printed.
        PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(context, 0, intent, 0);
        try {
            pendingIntentUpdate.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
	}
	private void save_ecriture(Context context) {
		Uri baseUri = MonEscarcelleContentProvider.ECRITURES_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("montant", montant);
		cv.put("date", date);
		cv.put("id_compte1", idCompte1);
		cv.put("id_compte2", idCompte2);
		cv.put("id_categorie", idCategorie);
		cv.put("type", type);
		cv.put("pointee", pointee);
		// Id 0 means not yet stored, so the row is inserted; otherwise the row with this id is
		// updated.
		if (id != 0) {
			context.getContentResolver().update(baseUri, cv, "_id=" + this.id, null);
		}
		else {
			this.id = Long.parseLong(context.getContentResolver().insert(baseUri, cv).getLastPathSegment());
			list.remove(0L);
		}
	}
	public boolean isPointee() {
		return this.pointee!=0;
	}
	
	/**
	 * Marking adds the signed amount, as seen from id_compte, to the account's pointed total;
	 * unmarking takes it off. The account is saved before the entry.
	 */
	public void togglePointee(Context context, long id_compte){
		Compte compte = Compte.get(id_compte);

		//Maj du pointage
		if (this.pointee == 0){
			compte.setPointee(compte.getPointee()+this.getMontant(id_compte));
		}
		else{
			compte.setPointee(compte.getPointee()-this.getMontant(id_compte));
		}
		compte.save(context);
		// Any nonzero pointee counts as pointed; toggling resets it to exactly 0 or 1.
		this.pointee = (this.pointee == 0) ? 1 : 0;
		
		//maj de l'écriture
		save_ecriture(context);
    	
    }

}
