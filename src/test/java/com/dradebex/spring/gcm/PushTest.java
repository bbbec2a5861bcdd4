/*
 * Exercises the push path: a GCM receive broadcast is handed to GcmIntentService, which posts a
 * notification whose tap opens MainActivity with the message. The service also reports send errors
 * and stays silent when push is switched off in the default preferences. Its onHandleIntent is
 * called directly on the test thread, and posted notifications are read back from the shadow
 * NotificationManager.
 */
package com.dradebex.spring.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dradebex.spring.MainActivity;
import com.dradebex.spring.common.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final NotificationManager mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

	private static Intent gcm() {
		// The receive action with the app package as category, the form the first test expects to
		// become a GcmIntentService start.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.dradebex.spring.free");
	}

	@Test
	public void messageBecomesANotificationThatOpensTheApp() {
		mApp.sendOrderedBroadcast(gcm().putExtra("title", "Spring").putExtra("msg", "New filters"), null);
		// Broadcast delivery runs on the main looper, so it has to idle before the started service
		// is recorded.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(mApp).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

		// The broadcast only starts the service; its intent is then handled here directly.
		handle(started);
		Notification notification = shadowOf(mNotifications).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Spring", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New filters", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// This msg extra is what MainActivity turns into a dialog on launch.
		assertEquals("New filters", open.getStringExtra("msg"));
	}

	@Test
	public void sendErrorIsReported() {
		// A send_error message type is reported under the same notification id, its text prefixed
		// with Send error.
		handle(gcm().putExtra("message_type", "send_error").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		Notification notification = shadowOf(mNotifications).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Send error: "));
	}

	@Test
	public void nothingIsPostedWhenPushIsSwitchedOff() {
		// commit writes synchronously, so the service sees the switch when it handles the intent.
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean(Status.OFF_PUSH_NOTIFICATION, true).commit();
		handle(gcm().putExtra("title", "Spring").putExtra("msg", "New filters"));
		assertEquals(0, shadowOf(mNotifications).size());
	}

	private static void handle(Intent intent) {
		// Builds and creates the service so its context is set, then calls onHandleIntent
		// synchronously rather than through startService.
		Robolectric.buildIntentService(GcmIntentService.class, intent).create().get().onHandleIntent(intent);
	}
}
