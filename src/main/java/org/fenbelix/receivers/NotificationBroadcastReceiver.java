/*
 * Handles the broadcasts that PlayerService registers, which are the notification's play,
 * previous, forward and stop buttons plus headset, Bluetooth and phone state changes. It turns
 * each one into a call on the PlayerActivity's player fragment. Only the first matching action is
 * acted on before returning. When the activity singleton or its player fragment is absent, the
 * broadcast is ignored. An action matching none of the checks makes the activity visible.
 */
package org.fenbelix.receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.enums.VoltIntent;
import org.fenbelix.fragments.PlayerFragment;
import org.fenbelix.services.PlayerService;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_PREVIOUS = "com.basszus.PREVIOUS";
	public static final String ACTION_PLAY = "com.basszus.PLAY";
	public static final String ACTION_FORWARD = "com.basszus.FORWARD";
	public static final String ACTION_STOP = "com.basszus.STOP";

	/**
	 * Static, so it is shared by every receiver instance and refreshed from the activity on each
	 * broadcast.
	 */
	private static PlayerFragment player;
	
	/**
	 * Per instance; PlayerService registers one instance for all its filters, so this flag follows
	 * the headset across broadcasts.
	 */
	private boolean headsetConnected = false;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		// PlayerActivity.instance() is read again below, so a missing activity must end the call
		// here.
		if (intent == null || ctx == null || PlayerActivity.instance() == null) {
			return;
		}
		
		String intentAction = intent.getAction();
		
		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>> [Volt] Activity:  " + PlayerActivity.instance() 
				+ " - INTENT ACTION: " + intentAction);

		// The activity's player fragment. Broadcasts arrive on the main thread, which must not wait
		// for one, so without it the broadcast is dropped.
		player = PlayerActivity.instance().getPlayerFragment();
		if (player == null) {
			return;
		}
		

		// The notification actions are checked first; each branch returns so no later check runs
		// for the same broadcast.
		if (VoltIntent.PLAY.getAction().equals(intentAction)) {
			// The notification is rebuilt first if hideNotification cleared it, so the player's
			// next update has a view to draw on.
			PlayerService.instance().refreshNotification();
			
			player.play();
			return;
		}

		if (VoltIntent.PREVIOUS.getAction().equals(intentAction)) {
			player.previousSong();
			return;
		}

		if (VoltIntent.FORWARD.getAction().equals(intentAction)) {
			player.nextSong();
			return;
		}
		
		if (VoltIntent.STOP.getAction().equals(intentAction)) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>> STOP!!!!");
			// The player is stopped before the notification is removed.
			player.stop(true);
			
			PlayerService playerService = PlayerService.instance();
			playerService.hideNotification();
			return;
		}
		
		if (Intent.ACTION_HEADSET_PLUG.equals(intentAction)){
            if(intent.hasExtra("state")){
            	Log.v("org.fenbelix", "[NotificationBroadcastReceiver] ACTION HEADSET PLUG with state: " + intent.getIntExtra("state", 0));
            	// Pausing happens only on a 1 to 0 change. For example, state 1 sets the flag, and
            	// a later state 0 clears it and pauses. A 0 arriving while the flag is false, as
            	// when nothing was plugged in yet, does nothing.
            	if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
            		headsetConnected = false;
            		player.pause();
            	} else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
            		headsetConnected = true;
            	}
            }else{
            	Log.v("org.fenbelix", "[NotificationBroadcastReceiver] ACTION HEADSET PLUG with empty state.");
            }
            return;
        }
        // Any Bluetooth headset or A2DP connection change pauses the player, whether the device
        // connected or disconnected.
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intentAction)) {
            player.pause();
            return;
        }
        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intentAction)) {
            player.pause();
            return;
        }
        if ("android.bluetooth.headset.action.AUDIO_STATE_CHANGED".equals(intentAction)) {
        	// Unlike the other device events, this one toggles the player between playing and
        	// paused.
        	player.togglePlay();
            return;
        }
        // Any phone state change pauses the player, including the change back to idle.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intentAction)) {
        	player.pause();
            return;
        }
        
        Log.v("org.fenbelix", "[NotificationBroadcastReceiver] Else. Setting activity visible...");
        PlayerActivity.instance().setVisible(true);
	}

}
