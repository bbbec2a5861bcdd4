/*
 * Handles incoming cloud messages on a worker thread and turns them into one system notification.
 * onHandleIntent reads the message type. Send errors and server-side deletions show the extras as
 * text, while a normal message shows its title and msg extras. The wakeful intent is completed at
 * the end in every case, even when the extras are empty. sendNotification posts nothing when
 * Status reports push notifications turned off; otherwise the notification opens MainActivity with
 * the text when tapped.
 */
package com.dradebex.spring.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dradebex.spring.MainActivity;
import com.dradebex.spring.common.Status;
import com.dradebex.spring.free.R;

public class GcmIntentService extends IntentService {
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * Every notification shares this id, so a new one replaces the one still showing.
	 */
	public static final int NOTIFICATION_ID = 1;

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Either extra may be null; a null title just leaves the notification without a
				// title.
				String msg = intent.getStringExtra("msg");
				String title = intent.getStringExtra("title");
				sendNotification(title, msg);
				Log.i("GcmIntentService.java | onHandleIntent", "Received: " + extras.toString());
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg) {
		sendNotification(null, msg);
	}
	
	private void sendNotification(String title, String msg) {
		if (Status.getInstance().isOffPushNotification(getApplicationContext()))
			return;

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.putExtra("msg", msg);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and swaps in the
		// latest msg extra.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		mBuilder.setSmallIcon(R.drawable.ic_notification_small);
		
		if (title != null) {
			mBuilder.setContentTitle(title);
		}
		
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
		
		mBuilder.setContentText(msg).setAutoCancel(true);
		// The pattern is in milliseconds: wait 0, then vibrate for 500.
		mBuilder.setVibrate(new long[] { 0, 500 });
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}
}
