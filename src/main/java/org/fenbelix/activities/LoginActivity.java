/*
 * Builds the sign-in screen and, on each tap of its button, starts a new LoginTask with the email
 * and password as typed at that moment. The task gets this activity as its first argument.
 */
package org.fenbelix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.fenbelix.R;
import org.fenbelix.tasks.LoginTask;

/**
 * Signs in to the Volt server with an email and a password.
 *
 */
public class LoginActivity extends AbstractVoltActivity {

	private static LoginActivity instance;

	private EditText txtEmail;
	private EditText txtPassword;
	private Button btnLogin;

	public static LoginActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the layout inflates with it.
		setTheme(R.style.Sherlock___Theme_DarkActionBar);
		setContentView(R.layout.activity_login);
		// instance() returns the activity created most recently, and null before the first
		// onCreate.
		instance = this;

		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new LoginTask(LoginActivity.this, txtEmail.getText().toString(),
						txtPassword.getText().toString()).execute();
			}
		});
	}

	@Override
	protected String getTitleBarText() {
		return "Sign In";
	}
}
