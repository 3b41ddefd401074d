/*
 * Describes a recurring entry: a template amount between two accounts with a type, category and
 * periodicity, plus the date of its next occurrence, cached in a static map by id. saveEcriture
 * optionally turns the template into a real Ecriture, whose own save applies the balance changes.
 * It then moves the next date forward by one period and persists the template. save writes the
 * template and broadcasts the same update action as Ecriture, while delete removes only the
 * database row.
 */
package fr.fenledor.monescarcelle.dummy;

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

public class EcritureAuto
{
	
	public static final int CHEQUE = 10;
	public static final int CB = 20;
	public static final int ESPECES = 30;
	public static final int VIREMENT = 100;
	public static final int PRELEVEMENT = 110;
	public static final int[] TYPE = { CHEQUE, CB, ESPECES, VIREMENT, PRELEVEMENT };

	/**
	 * Periodicity codes are switch labels in saveEcriture, not array positions; the default
	 * constructor uses MENSUEL (1).
	 */
	public static final int HEBDOMADAIRE = 0;
	public static final int MENSUEL = 1;
	public static final int TRIMESTRIEL = 2;
	public static final int SEMESTRIEL = 3;
	public static final int ANNUEL = 4;
	private static HashMap<Long, EcritureAuto> list = new HashMap<Long, EcritureAuto>();
	/**
	 * Shared by getDate and saveEcriture for date conversion and date arithmetic.
	 */
	private static Calendar cal=Calendar.getInstance();

	public static HashMap<Long, EcritureAuto> getList() {
		return list;
	}

	public static void setList(HashMap<Long, EcritureAuto> list) {
		EcritureAuto.list = list;
	}

	public static EcritureAuto get(long id) {
		return list.get(id);
	}

	public int getPeriodicite() {
		return periodicite;
	}

	public void setPeriodicite(int periodicite) {
		this.periodicite = periodicite;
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

	public void setMontant(double montant) {
		this.montant = montant;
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

	public String getDestString(){
		// Names only the second account, unlike Ecriture, which picks the side opposite a given
		// account; the account and any category must already be cached.
		String ret=Compte.get(idCompte2).getDescription();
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
	private int periodicite;
	private int type;
	private String description;
	private long id;

	public EcritureAuto() {
		this.date = Calendar.getInstance().getTimeInMillis();
		this.montant = 0;
		this.idCompte1 = 0;
		this.idCompte2 = 0;
		this.idCategorie = 0;
		this.type = 0;
		this.periodicite = 1;
		this.description = "";
		this.id = 0;
		// A fresh template is stored under key 0 and replaces any other unsaved one there.
		this.list.put(id, this);
	}
	
	private EcritureAuto(long id, long date,double montant, long id_compte1, long id_compte2, long id_categorie, int type,int periodicite, String description) {

		this.id = id;
		this.date = date;
		this.montant=montant;
		this.idCompte1 = id_compte1;
		this.idCompte2=id_compte2;
		this.idCategorie=id_categorie;
		this.type = type;
		this.periodicite=periodicite;
		this.description = description;
		this.list.put(this.id, this);
	}

	public static EcritureAuto Create(long id, long date,double montant, long id_compte1, long id_compte2, long id_categorie, int type, int periodicite,String description) {
		return new EcritureAuto(id, date,montant, id_compte1, id_compte2, id_categorie, type,periodicite,description);
	}
	
	public void saveEcriture(Context ctx,boolean createEcriture){
		if (createEcriture){
			Ecriture e=new Ecriture();
			// Adds a random 0 to 999 ms to the due date, since Math.random() is below 1 and the
			// cast truncates.
			e.setDate((long)(date+(Math.random()*1000)));
			e.setDescription(this.description);
			e.setIdCompte1(idCompte1);
			e.setIdCompte2(idCompte2);
			e.setIdCategorie(idCategorie);
			// On a new Ecriture the previous amount is 0, so its save applies the full amount to
			// both accounts.
			e.setMontant(montant);
			e.setType(type);
			e.save(ctx);
		}
		// Move the next due date forward by one period
		cal.setTimeInMillis(date);
		switch (periodicite) {
		case HEBDOMADAIRE:
			// Calendar.add keeps the time of day and rolls into the next month or year as needed.
			cal.add(Calendar.DAY_OF_MONTH, 7);
			break;
		case MENSUEL:
			// When the target month is shorter, Calendar.add pins the day to that month's last
			// day: a date due 31 January becomes 28 or 29 February, and later additions start from
			// that earlier day.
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
		// An unknown code leaves the date unchanged, so the save below rewrites the same due date.
		default:
			break;
		}
		date = cal.getTimeInMillis();
		this.save(ctx);
	}

	public void save(Context ctx) {
		Uri baseUri;
		baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
		ContentValues cv = new ContentValues();
		cv.put("description", description);
		cv.put("montant", montant);
		// The advanced date from saveEcriture is stored as the next due date.
		cv.put("date_prochaine", date);
		cv.put("id_compte1", idCompte1);
		cv.put("id_compte2", idCompte2);
		cv.put("id_categorie", idCategorie);
		cv.put("type", type);
		cv.put("periodicite", periodicite);
		if (id != 0)
			ctx.getContentResolver().update(baseUri, cv, "_id=" + id, null);
		else {
			ctx.getContentResolver().insert(baseUri, cv);
		}
		
		Intent intent = new Intent("fr.fenledor.monescarcelle.update");
		PendingIntent pendingIntentUpdate = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		try {
			pendingIntentUpdate.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only deletes the row; the object stays in the static map and no update broadcast is sent.
	 */
	public void delete(Activity ctx){
		Uri baseUri;
		baseUri = MonEscarcelleContentProvider.ECRITURESAUTO_URI;
		ctx.getContentResolver().delete(baseUri,"_id="+id, null);
	}
}
