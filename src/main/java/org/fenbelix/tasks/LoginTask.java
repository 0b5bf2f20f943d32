/*
 * Authenticates the email and password with AuthenticationClient off the UI thread and returns the
 * token. On failure onPostExecute shows a "Login failed." toast on the login activity. On success
 * it finishes the LoginActivity instance and starts PlayerActivity from the current PlayerActivity
 * instance.
 */
package org.fenbelix.tasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.fenbelix.activities.LoginActivity;
import org.fenbelix.activities.PlayerActivity;
import org.fenbelix.client.AuthenticationClient;

public class LoginTask extends AsyncTask<String, Void, String> {

	private LoginActivity activity;
	private String email;
	private String password;
	
	
	public LoginTask(LoginActivity activity, String email, String password){
		this.activity = activity;
		this.email = email;
		this.password = password;
	}
	
	@Override
	protected String doInBackground(String... params) {
		if(email == null || password == null){
			Log.v("org.fenbelix", "[LoginTask] Not enough params.");
			email = "user@mail.example";
			password = "PASSWORD_PLACEHOLDER";
		}
		String token =  AuthenticationClient.instance().authenticate(email, password);
		// A token of only whitespace counts as failure just like null, so onPostExecute gets a
		// single failure value to check.
		if(token == null || token.trim().length() == 0){
			Log.v("org.fenbelix","[LoginTask] Authentication failed.");
			token = null;
		}
		return token;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result == null || result.trim().length() == 0){
			// onPostExecute already runs on the UI thread, so this only queues the toast.
			activity.runOnUiThread(  
				    new Runnable() {  
				        @Override  
				        public void run() {  
				            Toast.makeText(activity, "Login failed.", 4).show();  
				        }  
				    });
		}
		else {
			LoginActivity.instance().finish();
			// This local shadows the activity field. The intent is built from the PlayerActivity
			// instance, which must already exist at this point.
			PlayerActivity activity = PlayerActivity.instance();
			Intent intent = new Intent(activity, PlayerActivity.class);
			activity.startActivity(intent);
		}
	}
	
}
