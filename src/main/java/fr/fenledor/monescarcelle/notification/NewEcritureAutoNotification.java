package fr.fenledor.monescarcelle.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import fr.fenledor.monescarcelle.EcritureAutoListActivity;
import fr.fenledor.monescarcelle.R;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.text.NumberFormat;

/**
 * Gestion des notifications de nouvelle écriture automatique.
 */
public class NewEcritureAutoNotification {
	/**
	 * The identifier for the notification we show.
	 */
	public static final String NOTIFICATION_TAG = "NewEcritureAuto";
	//Formateur de devise
	private static NumberFormat nf=NumberFormat.getCurrencyInstance();

	/**
	 * Affiche une notification à propos de la nouvelle écriture automatique passée en paramètre.
	 */
	public static void notify(final Context context, final EcritureAuto e) {
		final Resources res = context.getResources();

		// This image is used as the notification's large icon (thumbnail).
		final Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);

		final String title = res.getString(R.string.new_ecriture_auto_notification_title_template);
		// The arguments are description, first account, second account and formatted amount. They
		// must match the placeholder order in the string resource. The amount uses the default
		// locale's currency format, so 12.5 shows as "12,50 €" under fr_FR.
		final String text = context.getResources().getString(R.string.ecriture_auto_echeance, e.getDescription(), Compte.get(e.getIdCompte1()),  Compte.get(e.getIdCompte2()),nf.format(e.getMontant()));

		// Each broadcast carries the entry id under the "ecriture_auto" extra. The request code is
		// the entry id, so each entry keeps its own four PendingIntents and their extras.
		// Tapping the body sends CHOOSE, and the three buttons send SAVE, PASSE and CANCEL.
		final int requestCode = (int) e.getId();
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(R.drawable.ic_ecritureauto_new)
		.setContentTitle(title)
		.setContentText(text)
		.setPriority(Notification.PRIORITY_DEFAULT)
		.setLargeIcon(picture)
		.setTicker(e.getDescription())
		.setContentIntent(PendingIntent.getBroadcast(context, requestCode, new Intent("fr.fenledor.monescarcelle.MonEscarcelleReceiver.CHOOSE").putExtra("ecriture_auto", e.getId()), PendingIntent.FLAG_UPDATE_CURRENT))
	    .addAction(R.drawable.ic_save, res.getString(R.string.save), PendingIntent.getBroadcast(context, requestCode, new Intent("fr.fenledor.monescarcelle.MonEscarcelleReceiver.SAVE").putExtra("ecriture_auto", e.getId()), PendingIntent.FLAG_UPDATE_CURRENT))
	    .addAction(R.drawable.ic_passe_echeance, res.getString(R.string.passe_echeance), PendingIntent.getBroadcast(context, requestCode, new Intent("fr.fenledor.monescarcelle.MonEscarcelleReceiver.PASSE").putExtra("ecriture_auto", e.getId()), PendingIntent.FLAG_UPDATE_CURRENT))
	    .addAction(R.drawable.ic_delete, res.getString(R.string.cancel), PendingIntent.getBroadcast(context, requestCode, new Intent("fr.fenledor.monescarcelle.MonEscarcelleReceiver.CANCEL").putExtra("ecriture_auto", e.getId()), PendingIntent.FLAG_UPDATE_CURRENT))
		// Fermer automatiquement la notification après que l'utilisateur ait cliquer dessus
		.setAutoCancel(true);

		notify(context, builder.build(), e.getId());
	}

	/**
	 * Affiche une seule notification donnant le nombre d'écritures automatiques arrivées à
	 * échéance ; la toucher ouvre la liste des écritures automatiques.
	 */
	public static void notify(final Context context, final int count) {
		final Resources res = context.getResources();
		final String text = count + " " + res.getString(R.string.ecritureauto);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(R.drawable.ic_ecritureauto_new)
		.setContentTitle(res.getString(R.string.new_ecriture_auto_notification_title_template))
		.setContentText(text)
		.setNumber(count)
		.setTicker(text)
		.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, EcritureAutoListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
		.setAutoCancel(true);

		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_TAG, 0, builder.build());
	}

	private static void notify(final Context context, final Notification notification, long id) {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag includes the entry id, so each automatic entry gets its own notification.
		// Posting again for the same id replaces it, and id 42 gives the tag "NewEcritureAuto_42".
		nm.notify(NOTIFICATION_TAG+"_"+id, 0, notification);
	}

	/**
	 * Annule la notification portant le tag NOTIFICATION_TAG.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void cancel(final Context context) {
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Before API level 5 there is no tag-based cancel, so the tag's hash code serves as the
		// numeric id.
		if (Build.VERSION.SDK_INT < 5) {
			nm.cancel(NOTIFICATION_TAG.hashCode());
		} else {
			nm.cancel(NOTIFICATION_TAG, 0);
		}
	}
}
