/*
 * Runs as a sticky started service that owns the MediaPlayer and the ongoing notification with
 * previous, play, forward and stop buttons. On first creation it registers one
 * NotificationBroadcastReceiver for those button actions and for headset, Bluetooth and phone
 * events. The notification is built lazily by either updateNotification overload. hideNotification
 * clears it, so the next update rebuilds and reposts it. A static instance() lets the receiver and
 * other code reach the running service, and LocalBinder gives bound clients the same object.
 */
package org.fenbelix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.util.Random;

import org.fenbelix.R;
import org.fenbelix.VoltApplication;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.enums.VoltIntent;
import org.fenbelix.receivers.NotificationBroadcastReceiver;

public class PlayerService extends Service {

	/**
	 * Set by initMediaPlayer and cleared by stop; getMediaPlayer returns null until the first
	 * initMediaPlayer call and after a stop.
	 */
	private MediaPlayer mediaPlayer;
	private IBinder mBinder = new LocalBinder();

    private static PlayerService instance;
    public static synchronized PlayerService instance() {
    	return instance;
    }
    
    /**
     * Static, like the notification fields below, so the values are shared through the class and
     * survive a rebuilt service object.
     */
    private static int notificationId;
    private NotificationManager notificationManager;
    private static Notification notification;
    private static RemoteViews notificationView;
    private static NotificationBroadcastReceiver broadcastReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after it is killed, calling this
        // again with a null intent.
        return START_STICKY;

    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// Set before initNotification, so instance() already works when broadcasts begin to
    	// arrive.
    	instance = this;
    	
    	initNotification();
    }
    
    public void refreshNotification() {
    	if (notificationView == null) {
    		// The receivers stay registered; the next updateNotification builds the notification
    		// again.
    		VoltApplication.log("[PlayerService] [RefreshNotification] ");
    		initNotification();
    	}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        VoltApplication.log("PlayerService Destroy!!!");

        hideNotification();
        // notificationManager is set in the same step that registers the receiver, so a non-null
        // manager means there is a registration to undo.
        if (notificationManager != null) {
        	unregisterReceiver(broadcastReceiver);
        }
    }
    
	@Override
	public IBinder onBind(Intent intent) {
        VoltApplication.log("PlayerService OnBind!!!");
		return mBinder;
	}
	
	/**
	 * Each call replaces the field with a new player, so callers should use the returned one.
	 */
	public MediaPlayer initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		return mediaPlayer;
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	private void initNotification() {
		
		// The manager doubles as the registered flag, so the receiver is registered once per
		// service object even when this is called again.
		if (notificationManager == null) {
			
	        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        broadcastReceiver = new NotificationBroadcastReceiver();
	        
	        IntentFilter previousIntentFilter = new IntentFilter(VoltIntent.PREVIOUS.getAction());
	        IntentFilter playIntentFilter = new IntentFilter(VoltIntent.PLAY.getAction());
	        IntentFilter forwardIntentFilter = new IntentFilter(VoltIntent.FORWARD.getAction());
	        IntentFilter stopIntentFilter = new IntentFilter(VoltIntent.STOP.getAction());
	        
	        IntentFilter headsetIntentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
	        IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
	        IntentFilter bluetoothIntentFilter2 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
	        IntentFilter bluetoothIntentFilter3 = new IntentFilter("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");
	        IntentFilter callIntentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	        
	        // A single receiver gets every filter, so one object and its headset flag see all of
	        // these events.
	        registerReceiver(broadcastReceiver, headsetIntentFilter);
	        registerReceiver(broadcastReceiver, previousIntentFilter);
	        registerReceiver(broadcastReceiver, playIntentFilter);
	        registerReceiver(broadcastReceiver, forwardIntentFilter);
	        registerReceiver(broadcastReceiver, stopIntentFilter);
	        
	        registerReceiver(broadcastReceiver, bluetoothIntentFilter);
	        registerReceiver(broadcastReceiver, bluetoothIntentFilter2);
	        registerReceiver(broadcastReceiver, bluetoothIntentFilter3);
	        
	        registerReceiver(broadcastReceiver, callIntentFilter);
		}
	}
	
	public void createNotification() {
		
		// The random id is used only by hideNotification's cancel. Posting always uses id 1, which
		// cancelAll then removes.
		notificationId = new Random().nextInt(Integer.MAX_VALUE);
		
		long when = System.currentTimeMillis();
		
		BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

		notification = new Notification();
		notification.when = when;
		// Ongoing and no-clear together keep the user from dismissing the notification while this
		// service runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR; 
		notification.icon = R.drawable.ic_launcher;
		
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher-style intent aimed at PlayerActivity, so tapping the notification brings the
		// player to the front.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		notificationIntent.setComponent(new ComponentName(this.getPackageName(), PlayerActivity.class.getName()));

		// FLAG_UPDATE_CURRENT keeps one PendingIntent for this request and refreshes its extras
		// instead of making another.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		
		notificationView = createNotificationView();
		notification.contentView = notificationView;
		
		// Every post uses id 1, so each notify replaces the shown notification instead of adding
		// one.
		notificationManager.notify(1, notification);
	}
	
    public void updateNotification(String artist, String title) {

    	// After hideNotification both fields are null, so this builds a fresh notification before
    	// setting the text.
    	if (notification == null || notificationView == null) {
    		VoltApplication.log("updateNotification " + artist + " - " + title);
    		createNotification();
    	}
    	
    	notificationView.setTextViewText(R.id.txtArtist, artist);
    	notificationView.setTextViewText(R.id.txtSong, title);
		// RemoteViews changes appear only once the notification is posted again.
		notificationManager.notify(1, notification);
    }
    
	public void updateNotification(boolean playing) {
		if (notification == null || notificationView == null) {
			VoltApplication.log("[updateNotification] Notification is null, creating... ");
    		createNotification();
    	}
		
		if (playing) {
			// Playing shows the pause icon and stopped shows the play icon, so the button offers
			// the next action.
			notificationView.setImageViewResource(R.id.imgPlay, R.drawable.icon_pause);
		} else {
			notificationView.setImageViewResource(R.id.imgPlay, R.drawable.icon_play);
		}
		notificationManager.notify(1, notification);
	}
    
    private RemoteViews createNotificationView() {
    	// Also assigns the static field, which createNotification then overwrites with the same
    	// returned value.
    	notificationView = new RemoteViews(getPackageName(), R.layout.notification_view);
    	
    	Intent previousIntent = new Intent(VoltIntent.PREVIOUS.getAction());
    	// All four PendingIntents share request code 0 but carry different actions, so the system
    	// keeps them as distinct intents.
    	PendingIntent previousPendingIntent = PendingIntent.getBroadcast(this, 0, previousIntent, 0);
    	notificationView.setOnClickPendingIntent(R.id.imgPrevious, previousPendingIntent);
    	
    	Intent stopIntent = new Intent(VoltIntent.STOP.getAction());
    	PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, 0);
    	notificationView.setOnClickPendingIntent(R.id.imgStop, stopPendingIntent);
    	
    	Intent playIntent = new Intent(VoltIntent.PLAY.getAction());
    	PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(this, 0, playIntent, 0);
    	notificationView.setOnClickPendingIntent(R.id.imgPlay, buttonPendingIntent);
    	
    	Intent forwardIntent = new Intent(VoltIntent.FORWARD.getAction());
    	PendingIntent forwardPendingIntent = PendingIntent.getBroadcast(this, 0, forwardIntent, 0);
    	notificationView.setOnClickPendingIntent(R.id.imgForward, forwardPendingIntent);
    	
    	return notificationView;
    }
	
	public void hideNotification() {
		VoltApplication.log("Hide Notification");
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
			// cancelAll removes every notification this app posted, which includes the one under
			// fixed id 1.
			notificationManager.cancelAll();
			
			// Clearing these makes the next updateNotification call rebuild and repost the
			// notification.
			notificationView = null;
			notification = null;
		} else {
			VoltApplication.log("NOTIFICATION MANAGER IS NULL!");
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			// A stop call in the wrong player state throws, so it is caught and logged.
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				VoltApplication.log("[stop] Release failed");
			} finally {
				// The field is cleared whether or not stop threw, so afterwards a player comes
				// only from initMediaPlayer.
				mediaPlayer = null;
			}
		}
	}
	
	/**
	 * Bound clients get the running service itself, not a copy or a proxy.
	 */
	public class LocalBinder extends Binder {
		public PlayerService getServerInstance() {
			return PlayerService.this;
		}
	}

}
