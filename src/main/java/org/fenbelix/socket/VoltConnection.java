/*
 * Process-wide WebSocket client that registers this phone with a remote server, requests its user
 * list and sends PLAY and PAUSE commands. Outgoing messages go through send, which writes directly
 * when connected and otherwise queues them and calls checkConnection to connect. On open the
 * client sends a CONNECT message with the phone name and id, requests the user list, then flushes
 * the queue. Incoming text is parsed as JSON and dispatched on its "action" field. init reads
 * PlayerActivity.instance(), so that activity must exist before the first instance() call.
 */
package org.fenbelix.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.fenbelix.VoltApplication;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.activities.VoltActivity;
import org.fenbelix.client.AbstractClient;
import org.fenbelix.entities.Song;
import org.fenbelix.entities.User;
import org.fenbelix.util.EncodingUtil;

public class VoltConnection {
	
	private WebSocketConnection mConnection;
	
	private static VoltConnection instance;
	
	private String wsUrl;
	private String phoneName;
	private String phoneId;
	// Messages given while the socket was not open; sent once it opens
	private List<String> pending = new ArrayList<String>();
	
	/**
	 * Created lazily on first use, which is also when init first reads the phone id, name and
	 * server URL.
	 */
	public static VoltConnection instance() {
		if (instance == null) {
			instance = new VoltConnection();
		}
		return instance;
	}
	
	private VoltConnection() {
		init();
	}
	
	private void init() {
		// The ANDROID_ID secure setting identifies the phone in the CONNECT message.
		phoneId = android.provider.Settings.Secure.getString(PlayerActivity.instance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        SharedPreferences prefs = PlayerActivity.instance().getPreferences(Context.MODE_PRIVATE);
		phoneName = prefs.getString("phone.name", "192.168.1.2");

		// Built from the host address at init time; connect re-runs init only when a connection is
		// already open, so a changed host is picked up only then.
		wsUrl = "ws://" + AbstractClient.getHostAddress()  + "/volt/api/ws/volt";
		mConnection = new WebSocketConnection();
	}
	
	public void connect() {
        try {
        	// An open connection is closed and replaced by a fresh WebSocketConnection with
        	// re-read name and URL before reconnecting.
        	if (mConnection.isConnected()) {
        		mConnection.disconnect();
        		init();
        	}
            mConnection.connect(wsUrl, new WebSocketHandler() {

                @Override
                public void onOpen() {
                	VoltApplication.log("Status: Connected to " + wsUrl);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("action", "CONNECT");
                        json.put("phoneName", phoneName);
                        json.put("phoneId", phoneId);
                        mConnection.sendTextMessage(json.toString());
                        Toast.makeText(PlayerActivity.instance(), "Connected to Volt!", 10).show();
                        loadUsers();
                        // Queued messages go out in the order they were added, then the queue is
                        // emptied.
                        for (String message : pending) {
                            mConnection.sendTextMessage(message);
                        }
                        pending.clear();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    VoltApplication.log("Got echo: " + payload);
                    try {
                        JSONObject json = new JSONObject(payload);
                        // A payload without "action" throws and is only logged; unknown actions
                        // are ignored.
                        String action = json.getString("action");
                        if (action.equals("GET_USER_LIST")) {
                           handleGetUserListResponse(json.getJSONArray("content"));
                        } else if (action.equals("CONNECT_TO_USER")) {
                            handleConnectToUser(json);
                        } else if (action.equals("USER_MESSAGE")) {
                            handleUserMessage(json);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                	VoltApplication.log("Connection lost.");
                    // Messages still queued when the socket closes are dropped.
                    pending.clear();
                    if (VoltActivity.instance() != null) {
                        Toast.makeText(VoltActivity.instance(), "Disconnected from Volt.", 10).show();
                    }
                }


            });
        } catch (WebSocketException e) {
        	// A failed connect is only logged; the queue is kept until the next successful open.
        	VoltApplication.log(e.toString());
        }
    }

    protected void handleUserMessage(JSONObject json) {
        try {
            String user = json.getString("user");
            String timestamp = json.getString("timestamp");
            String receivedMsg = json.getString("message");
            // User "ann", timestamp "12:00" and message "hi" give "[12:00] <ann> hi", after the
            // message passes through EncodingUtil.fixEncoding.
            String displayMsg = "[" + timestamp + "] <" + user + "> " + EncodingUtil.fixEncoding(receivedMsg);
        	VoltApplication.log("Received message: " + displayMsg);
        	if (PlayerActivity.instance() != null) {
                Toast.makeText(PlayerActivity.instance(), displayMsg, 10).show();
        	}else {
        		VoltApplication.log("Volt activity is dead");
        	}
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each array entry is a string holding JSON and is parsed a second time; the socketId becomes
     * the user's token. One malformed entry aborts the whole update, and with no VoltActivity the
     * parsed list is discarded.
     */
    protected void handleGetUserListResponse(JSONArray usersArray) {
        List<User> users = new ArrayList<>();
        try {
            for (int i = 0; i < usersArray.length(); i++) {
            	String userStr = usersArray.getString(i);
                JSONObject userObj = new JSONObject(userStr);
                String phoneName = userObj.getString("phoneName");
				String socketId = userObj.getString("socketId");
				User user = new User();
				user.setPhoneName(phoneName);
				user.setToken(socketId);
				users.add(user);
            }
            if (VoltActivity.instance() == null) {
            	return;
            }
            VoltActivity.instance().setUsers(users);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void handleConnectToUser(JSONObject json) {
    	try {
			json.getString("user");
    	}catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
	
	public void loadUsers() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("action", "GET_USER_LIST");
			send(obj.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void disconnect() {
		try {
			mConnection.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sends the song's server id, not its store id.
	 */
	public void play(Song song) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("action", "PLAY");
			msg.put("id", song.getServerId());
			send(msg.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void pause() {
		try {
			JSONObject msg = new JSONObject();
			msg.put("action", "PAUSE");
			send(msg.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void send(String message) {
		if (mConnection.isConnected()) {
			mConnection.sendTextMessage(message);
		} else {
			pending.add(message);
			checkConnection();
		}
	}
	
	public void checkConnection() {
		try {
			// Any exception from connect is caught and logged, so callers of send never see a
			// connection failure.
			if (mConnection == null || !mConnection.isConnected()) {
				connect();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
