/*
 * Keeps one ongoing status-bar notification with previous, stop, play and forward buttons, with
 * all of its state held in static fields. init stores the context and, on its first call only,
 * fetches the NotificationManager and registers a single receiver for the four button actions plus
 * headset, Bluetooth and phone-state broadcasts. createNotification builds the notification and
 * its RemoteViews, and the two updateNotification methods rebuild it on demand, change the text or
 * play icon, and repost it under id 1. hideNotification cancels it and drops the notification and
 * view, so the next update rebuilds them. init must run before any other method, since they all
 * use the stored context and manager.
 */
package org.fenbelix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.io.Serializable;
import java.util.Random;

import org.fenbelix.R;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.enums.VoltIntent;
import org.fenbelix.receivers.NotificationBroadcastReceiver;

/**
 * Every field is static, so an instance from instance() and one from the public constructor share
 * the same notification, view, manager and receiver.
 */
public class NotificationUtil implements Serializable {

	private static final long serialVersionUID = 7489710058084253643L;
	private static Context context;
	private static Notification notification;
	private static RemoteViews notificationView;
	private static Intent mainActivityIntent;
	private static NotificationManager notificationManager;
	private static NotificationBroadcastReceiver broadcastReceiver;
	private static int notificationId;
	
	// ================================================================= 
	
	
	private static NotificationUtil instance;
	
	/**
	 * Creates the shared instance on the first call; later calls return that same object.
	 */
	public static NotificationUtil instance() {
		if (instance == null) 
			instance = new NotificationUtil();
		return instance;
	}
	
	// =================================================================
	
	
	
	/**
	 * Constructor
	 */
	public NotificationUtil() {
		
	}

	// =================================================================
	
	
	public void init(Context context) {
		// The context is replaced on every call. The manager doubles as the "already set up" flag,
		// so receivers are registered once; hideNotification clears only the notification.
		NotificationUtil.context = context;
		if (notificationManager == null) {
			initNotification();
		}
	}
	
	// =================================================================
	
	
	private void initNotification() {
		
		// The manager is fetched first because init and hideNotification both treat a non-null
		// manager as proof that setup has run.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One receiver object is registered under every filter below, so it gets the button taps
		// and the device-state broadcasts alike.
		broadcastReceiver = new NotificationBroadcastReceiver();
		
		IntentFilter previousIntentFilter = new IntentFilter(VoltIntent.PREVIOUS.getAction());
		IntentFilter playIntentFilter = new IntentFilter(VoltIntent.PLAY.getAction());
		IntentFilter forwardIntentFilter = new IntentFilter(VoltIntent.FORWARD.getAction());
		IntentFilter stopIntentFilter = new IntentFilter(VoltIntent.STOP.getAction());
		
		// These filters use system action strings, so the receiver also hears about headset
		// plugging, Bluetooth connection and audio changes, and phone-state changes.
		IntentFilter headsetIntentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		IntentFilter bluetoothIntentFilter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		IntentFilter bluetoothIntentFilter2 = new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		IntentFilter bluetoothIntentFilter3 = new IntentFilter("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");
		IntentFilter callIntentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
		
		context.registerReceiver(broadcastReceiver, headsetIntentFilter);
		context.registerReceiver(broadcastReceiver, previousIntentFilter);
		context.registerReceiver(broadcastReceiver, playIntentFilter);
		context.registerReceiver(broadcastReceiver, forwardIntentFilter);
		context.registerReceiver(broadcastReceiver, stopIntentFilter);
		
		context.registerReceiver(broadcastReceiver, bluetoothIntentFilter);
		context.registerReceiver(broadcastReceiver, bluetoothIntentFilter2);
		context.registerReceiver(broadcastReceiver, bluetoothIntentFilter3);
		
		context.registerReceiver(broadcastReceiver, callIntentFilter);
		
	}

	// =================================================================
	
	public void createNotification() {
		// Yields a non-negative id below Integer.MAX_VALUE; only hideNotification uses it, while
		// posting always uses id 1.
		notificationId = new Random().nextInt(Integer.MAX_VALUE);
		long when = System.currentTimeMillis();
		        
		BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher); 
		
		notification = new Notification();
		notification.when =  when;
		// The user can't swipe the notification away, so it stays until hideNotification cancels
		// it.
		notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.ic_launcher;
		
		// The intent names PlayerActivity directly through its component; FLAG_ACTIVITY_NEW_TASK
		// lets it start from outside an existing activity task.
		mainActivityIntent = new Intent();
		mainActivityIntent.setAction(Intent.ACTION_MAIN);
		mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		mainActivityIntent.setComponent(new ComponentName(context.getPackageName(), PlayerActivity.class.getName()));
		// The request code and flags are 0, so a matching PendingIntent from an earlier call is
		// reused rather than created again.
		notification.contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
		
		// createNotificationView also writes the static field itself, so this assignment stores
		// the same object.
		notificationView = createNotificationView();

		notification.contentView = notificationView;
		// Posting under a fixed id means later updates replace this notification instead of adding
		// new ones.
		notificationManager.notify(1, notification);
	}
	
	// =================================================================
	
	public void updateNotification(String artist, String title) {
		
		// Either value is null before the first create and after hideNotification, so this
		// rebuilds and posts an empty view before the text is set.
		if (notification == null || notificationView == null) {
			createNotification();
		}
		
		// RemoteViews only records the change; it appears once the notification is posted again
		// below.
		notificationView.setTextViewText(R.id.txtArtist, artist);
		notificationView.setTextViewText(R.id.txtSong, title);
		
		notificationManager.notify(1, notification);
	}
	
	// =================================================================
	
	public void updateNotification(boolean playing) {
		if (notification == null || notificationView == null) {
			createNotification();
		}
		
		// The image shows pause while playing and play otherwise; the button's PendingIntent stays
		// the PLAY broadcast in both cases.
		if (playing) {
			notificationView.setImageViewResource(R.id.imgPlay, R.drawable.icon_pause);
		} else {
			notificationView.setImageViewResource(R.id.imgPlay, R.drawable.icon_play);
		}
		notificationManager.notify(1, notification);
	}
	
	// =================================================================
	
	private RemoteViews createNotificationView() {
		
		// The layout is named by package and resource id because the system process inflates it,
		// not this app.
		notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		
		// All four PendingIntents use request code 0, but their actions differ, so each stays a
		// separate broadcast that reaches the receiver registered in initNotification.
		PendingIntent previousIntent =  PendingIntent.getBroadcast(context, 0, new Intent(VoltIntent.PREVIOUS.getAction()), 0);
		notificationView.setOnClickPendingIntent(R.id.imgPrevious, previousIntent);
		
		PendingIntent stopIntent =  PendingIntent.getBroadcast(context, 0, new Intent(VoltIntent.STOP.getAction()), 0);
		notificationView.setOnClickPendingIntent(R.id.imgStop, stopIntent);
		
		PendingIntent playIntent =  PendingIntent.getBroadcast(context, 0, new Intent(VoltIntent.PLAY.getAction()), 0);
		notificationView.setOnClickPendingIntent(R.id.imgPlay, playIntent);
		
		PendingIntent forwardIntent =  PendingIntent.getBroadcast(context, 0, new Intent(VoltIntent.FORWARD.getAction()), 0);
		notificationView.setOnClickPendingIntent(R.id.imgForward, forwardIntent);
		
		return notificationView;
	}

	// =================================================================
	
	public void hideNotification() {
		// This is reached when init was never called, and it only prints to standard output.
		if (notificationManager == null) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>> NOTIFICATION MANAGER IS NULL!");
			System.out.println(">>>>>>>>>>>>>>>>>>>>>> [Volt] NOTIFICATION MANAGER IS NULL!");
			System.out.println(">>>>>>>>>>>>>>>>>>>>>> NOTIFICATION MANAGER IS NULL!");
		} else {
			// cancelAll also removes the notification posted under id 1. Only the notification and
			// view are nulled, so the manager stays set and a later init does not register the
			// receivers again.
			notificationManager.cancel(notificationId);
			notificationManager.cancelAll();
			notificationView = null;
			notification = null;
		}
	}

	// =================================================================


}
