/*
 * Hands the push service's intents straight to the app's GCMIntentService and checks what follows.
 * A RECEIVE message becomes notification 1, titled geileKarre, which opens Home. If Home is the
 * front task, its counters reload. An id from a REGISTRATION intent is later sent as the token,
 * both with the login and with the reload from Home. No push service runs; each intent goes
 * through Robolectric's IntentService controller.
 */
package de.quarotor.geile_karre;

import static de.quarotor.geile_karre.PortalSupport.app;
import static de.quarotor.geile_karre.PortalSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import de.quarotor.geile_karre.Service.BMWService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() throws Exception {
		PortalSupport.start();
	}

	/** The push service hands an intent to the app's GCMIntentService. */
	private static void push(Intent intent) {
		// create() and then handleIntent() run the service's intent handling on the test thread,
		// so the notification already exists when push returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void messageBecomesNotificationAndHomeInFrontReloads() throws Exception {
		PortalSupport.storeLogin("tester", "geheim");
		Home home = PortalSupport.startHome().get();
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app(), Home.class);
		// Makes the ActivityManager report one running task whose top activity is Home. This is
		// the case in which the message is expected to reload Home's counters.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		// After this change of the portal data, a reload of the login shows 4 unread messages
		// instead of 3, so txtPNCount tells whether a reload happened.
		PortalSupport.changeData("PNCount=\"3\"", "PNCount=\"4\"");

		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Neue PN von fahrer"));
		Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("geileKarre", notification.tickerText.toString());
		assertEquals("geileKarre", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Neue PN von fahrer", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Home.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The reload is checked only after settle, since the message alone is not expected to have
		// updated the view yet.
		PortalSupport.settle();
		assertEquals("4", text(home, R.id.txtPNCount));
	}

	@Test
	public void messageWithNoTaskInFrontIsStillShown() throws Exception {
		// This test sets no task list, so the notification must appear even when no task of the
		// app is in front.
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Neues Abo"));
		Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Neues Abo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void registrationIdGoesWithLoginAndReload() throws Exception {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-4711"));
		// The mark is taken after the registration, so only the requests of the following login
		// are searched.
		int mark = PortalSupport.mark();
		PortalSupport.storeLogin("tester", "geheim");
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "Name=tester", "token=reg-4711"));

		// With the static token emptied, the reload's expected token=reg-4711 must come from
		// somewhere other than BMWService.token.
		BMWService.token = "";
		mark = PortalSupport.mark();
		PortalSupport.startHome();
		// The reload request is expected to carry the account from its session cookie and an empty
		// Name field. "Name=," matches an empty value in the logged field map.
		assertNotNull(PortalSupport.logged(mark, "mobile_login.php", "account=tester", "Name=,", "token=reg-4711"));
	}
}
