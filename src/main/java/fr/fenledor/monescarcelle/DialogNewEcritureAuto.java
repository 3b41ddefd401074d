/*
 * Reads the scheduled entry whose id comes in the "id" extra. It then shows an alert naming that
 * entry, its two accounts and its amount, formatted as currency in the default locale. Each of the
 * three buttons passes that same entry to one action, and closing the alert by any route finishes
 * the activity, so the activity does not outlive its dialog.
 */
package fr.fenledor.monescarcelle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import fr.fenledor.monescarcelle.notification.NewEcritureAutoNotification;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.text.NumberFormat;

/**
 * Boîte ouverte en touchant la notification d'une écriture automatique (extra "id") : elle
 * l'enregistre, passe l'échéance ou la notifie à nouveau, puis se ferme.
 */
public class DialogNewEcritureAuto extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives id 0, and e is dereferenced below with no null check, so the
		// intent must name an entry already in the cache.
		final EcritureAuto e = EcritureAuto.get(getIntent().getLongExtra("id", 0));
		NumberFormat nf = NumberFormat.getCurrencyInstance();

		new AlertDialog.Builder(this)
		.setTitle(R.string.title_activity_dialog_new_ecriture_auto)
		.setMessage(getString(R.string.ecriture_auto_echeance, e.getDescription(), Compte.get(e.getIdCompte1()), Compte.get(e.getIdCompte2()), nf.format(e.getMontant())))
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// true records the due occurrence; the neutral button below passes false to skip
				// it instead.
				e.saveEcriture(DialogNewEcritureAuto.this, true);
			}
		})
		.setNeutralButton(R.string.passe_echeance, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				e.saveEcriture(DialogNewEcritureAuto.this, false);
			}
		})
		.setNegativeButton(R.string.renotify, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NewEcritureAutoNotification.notify(DialogNewEcritureAuto.this, e);
			}
		})
		.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
