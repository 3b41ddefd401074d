/*
 * Checks the notifications raised for scheduled entries that fall due, and what each
 * notification's buttons and tap do to the stored entries and their next dates. setUp creates one
 * expense account and three scheduled entries timed from the current moment: one a day late, one
 * half a day ahead and one ten days ahead. It then runs the service and destroys it, and the first
 * test shows the two due notifications already posted by then. Tests find a notification by a tag
 * built from the entry id, fire its tap or button intent, and let pending work settle before
 * checking entries, dates and notifications.
 */
package fr.fenledor.monescarcelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import fr.fenledor.monescarcelle.notification.NewEcritureAutoNotification;
import fr.fenledor.monescarcelle.object.Compte;
import fr.fenledor.monescarcelle.object.EcritureAuto;

import java.text.NumberFormat;

@RunWith(RobolectricTestRunner.class)
public class DueEcrituresAutoTest {
	/**
	 * Read once per test instance. Every date in setUp and in the assertions is an offset from it,
	 * so checks such as now + DAY / 2 can use exact equality.
	 */
	private final long now = System.currentTimeMillis();
	private long courses, loyer, eau, plus_tard;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		App.reset();
		courses = App.compte("Courses", Compte.DEPENSES, 0);
		// A monthly entry due a day ago falls inside the one-day window. A save moves it about a
		// month on, which is why the save test only checks for more than 25 days.
		loyer = App.ecritureAuto(now - App.DAY, -700.0, 1, courses, EcritureAuto.MENSUEL, "Loyer");
		// Weekly and due in twelve hours, so a skip must add exactly seven days to its date.
		eau = App.ecritureAuto(now + App.DAY / 2, -30.0, 1, courses, EcritureAuto.HEBDOMADAIRE, "Eau");
		// Ten days ahead is outside the window, so this entry never gets a notification.
		plus_tard = App.ecritureAuto(now + 10 * App.DAY, -5.0, 1, courses, EcritureAuto.MENSUEL, "Plus tard");
		notifications = shadowOf((NotificationManager) App.app().getSystemService(Context.NOTIFICATION_SERVICE));
		App.runService().destroy();
	}

	private Notification notification(long id) {
		// Each entry's notification is posted under the tag "NewEcritureAuto_" plus its id, with
		// id 0. A null result means none is showing.
		return notifications.getNotification("NewEcritureAuto_" + id, 0);
	}

	/**
	 * A negative action fires the notification's tap intent; otherwise it fires the button at that
	 * index. settle then lets the work started by the intent finish before anything is asserted.
	 */
	private static void send(Notification n, int action) throws Exception {
		(action < 0 ? n.contentIntent : n.actions[action].actionIntent).send();
		App.settle();
	}

	@Test
	public void theServicePostsOneNotificationPerEntryDueWithinADay() {
		assertEquals(2, notifications.size());
		assertNull(notification(plus_tard));
		// The expected text is built from the same string resource and currency format as the app,
		// so the check holds in any locale.
		String expected = App.app().getString(R.string.ecriture_auto_echeance, "Loyer", "Compte courant",
				"Courses", NumberFormat.getCurrencyInstance().format(-700));
		assertEquals(expected, notification(loyer).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(App.app().getString(R.string.new_ecriture_auto_notification_title_template),
				notification(eau).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void saveRecordsItsOwnEntryAndMovesItsDate() throws Exception {
		// Button 0 records the entry. Only Loyer's entry and date should change, and only Loyer's
		// notification goes.
		send(notification(loyer), 0);

		assertEquals(1, App.entries("Loyer"));
		assertEquals(0, App.entries("Eau"));
		assertTrue(App.nextDate(loyer) > now + 25 * App.DAY);
		assertEquals(now + App.DAY / 2, App.nextDate(eau));
		assertNull(notification(loyer));
		assertNotNull(notification(eau));
	}

	@Test
	public void passeMovesTheDateOnlyAndCancelOnlyClearsTheNotification() throws Exception {
		// Button 1 skips: no entry is written and the date moves one week, from now + DAY/2 to now
		// + DAY/2 + 7 * DAY.
		send(notification(eau), 1);
		assertEquals(0, App.entries("Eau"));
		assertEquals(now + App.DAY / 2 + 7 * App.DAY, App.nextDate(eau));

		// Button 2 only dismisses: the notification goes, while the date and the entry count stay
		// as they were.
		send(notification(loyer), 2);
		assertNull(notification(loyer));
		assertEquals(now - App.DAY, App.nextDate(loyer));
		assertEquals(0, App.entries("Loyer"));
	}

	/**
	 * The tap is expected to start DialogNewEcritureAuto. The test builds that activity from the
	 * started intent and returns the dialog it shows.
	 */
	private AlertDialog choose(long id) throws Exception {
		send(notification(id), -1);
		Intent started = shadowOf(App.app()).getNextStartedActivity();
		assertEquals(DialogNewEcritureAuto.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(DialogNewEcritureAuto.class, started).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aTapOpensTheDialogWhoseButtonsNotifyAgainSaveOrSkip() throws Exception {
		AlertDialog dialog = choose(loyer);
		assertEquals(App.app().getString(R.string.ecriture_auto_echeance, "Loyer", "Compte courant",
				"Courses", NumberFormat.getCurrencyInstance().format(-700)),
				shadowOf(dialog).getMessage().toString());
		// Opening the dialog removes the notification.
		assertNull(notification(loyer));
		// The negative button posts the notification again and leaves the date alone.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		assertNotNull(notification(loyer));
		assertEquals(now - App.DAY, App.nextDate(loyer));

		choose(loyer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals(1, App.entries("Loyer"));

		choose(eau).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.settle();
		assertEquals(0, App.entries("Eau"));
		assertEquals(now + App.DAY / 2 + 7 * App.DAY, App.nextDate(eau));
	}

	@Test
	public void notifyWithACountPostsOneNotificationWithThatCount() {
		// The count variant posts a single notification under NOTIFICATION_TAG. Its number is set
		// to the count, and its text begins with the count.
		NewEcritureAutoNotification.notify(App.app(), 3);

		Notification n = notifications.getNotification(NewEcritureAutoNotification.NOTIFICATION_TAG, 0);
		assertEquals(3, n.number);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("3 "));
	}
}
