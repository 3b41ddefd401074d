/*
 * Handles the actions of a scheduled-transaction notification. The intent carries the scheduled
 * transaction's id. Each recognised action first cancels the notification tagged with that id,
 * then saves with true or false, does nothing more, or opens the choice dialog.
 */
package fr.fenledor.monescarcelle;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.fenledor.monescarcelle.object.EcritureAuto;

public class MonEscarcelleReceiver extends BroadcastReceiver {

    public static final String ACTION_SAVE = "fr.fenledor.monescarcelle.MonEscarcelleReceiver.SAVE";
    public static final String ACTION_CANCEL = "fr.fenledor.monescarcelle.MonEscarcelleReceiver.CANCEL";
    public static final String ACTION_PASSE = "fr.fenledor.monescarcelle.MonEscarcelleReceiver.PASSE";
    public static final String ACTION_CHOOSE = "fr.fenledor.monescarcelle.MonEscarcelleReceiver.CHOOSE";

    public static final String ECRITUREAUTO = "ecriture_auto";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras must hold the ecriture_auto id; the scheduled transaction is looked up by it.
        EcritureAuto e = EcritureAuto.get(intent.getExtras().getLong(ECRITUREAUTO));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(intent.getAction().equals(ACTION_SAVE)) {
            // The tag and the id 0 must match the values the notification was posted with, or it
            // stays visible.
            notificationManager.cancel("NewEcritureAuto_"+e.getId(), 0);
            e.saveEcriture(context, true);
        } else if(intent.getAction().equals(ACTION_CANCEL)) {
            notificationManager.cancel("NewEcritureAuto_"+e.getId(), 0);
        } else if(intent.getAction().equals(ACTION_PASSE)) {
            notificationManager.cancel("NewEcritureAuto_"+e.getId(), 0);
            e.saveEcriture(context, false);
        } else if(intent.getAction().equals(ACTION_CHOOSE)) {
            notificationManager.cancel("NewEcritureAuto_"+e.getId(), 0);
            Intent i = new Intent(context, DialogNewEcritureAuto.class);
            // A receiver has no activity task, so the dialog needs FLAG_ACTIVITY_NEW_TASK to
            // start.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("id", e.getId());
            context.startActivity(i);
        }
    }
}
