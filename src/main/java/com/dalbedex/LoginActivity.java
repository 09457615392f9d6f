/*
 * Login screen. The sign-in button first checks that both fields are filled, then runs
 * UserLoginTask off the main thread; the task asks AuthenticateService and saves an accepted user.
 * On success the connected screen opens and this screen finishes; otherwise the email field shows
 * the error. mAuthTask holds the running task, so further taps do nothing until onPostExecute or
 * onCancelled clears it. showProgress hides the form behind the progress view while the task runs.
 * Other buttons open account creation, a web page, the run screen or the route screen.
 */
package com.dalbedex;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;

public class LoginActivity extends SendDataAbstractActivity
{
	// UI references.
	private EditText mEmailView;
	private EditText mPasswordView;
	private View mProgressView;
	private View mFormView;

	/**
	 * Non-null only while a login request runs; attemptLogin uses it to refuse a second request.
	 */
	private UserLoginTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Session.setUserScreen(Session.UserScreenState.Login);
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		setContentView(R.layout.activity_login);

		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mProgressView = findViewById(R.id.login_status);
		mFormView = findViewById(R.id.login_form);

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				attemptLogin();
			}
		});

		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(getBaseContext(), CreateAccountActivity.class));
				finish();
			}
		});

		findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.runner-site.example/"));
				startActivity(browserIntent);
			}
		});

		findViewById(R.id.button_profil).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		findViewById(R.id.button_course).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getBaseContext(), RunActivity.class));
			}
		});
		findViewById(R.id.button_parcours).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getBaseContext(), Session.getRouteActiviyClass()));
			}
		});

		Typeface font = Typeface.createFromAsset(getAssets(), Constant.customFont);
		((TextView) findViewById(R.id.mytimtoo)).setTypeface(font);
		((TextView) findViewById(R.id.login)).setTypeface(font);
		((TextView) findViewById(R.id.or_text)).setTypeface(font);
		((TextView) findViewById(R.id.sign_in_button)).setTypeface(font);
		((TextView) findViewById(R.id.register_button)).setTypeface(font);
	}

	@Override
	public void onBackPressed()
	{
		// Back sends the whole task to the background instead of finishing this screen; passing
		// true makes this work even when the login screen is not the root of its task.
		moveTaskToBack(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}

	/**
	 * Both fields must be filled before the web service is asked.
	 */
	private void attemptLogin()
	{
		if (mAuthTask != null)
		{
			return;
		}
		mEmailView.setError(null);
		// Only emptiness is checked here. An empty email or password gets the same message as a
		// refused login, and no network call is made.
		if (TextUtils.isEmpty(mEmailView.getText()) || TextUtils.isEmpty(mPasswordView.getText()))
		{
			showLoginError();
			return;
		}
		showProgress(true);
		mAuthTask = new UserLoginTask();
		// execute runs doInBackground off the main thread and hands its result to onPostExecute
		// back on it.
		mAuthTask.execute((Void) null);
	}

	private void showLoginError()
	{
		mEmailView.setError(getString(R.string.login_error_invalid_email_or_password));
		mEmailView.requestFocus();
	}

	private void showProgress(final boolean show)
	{
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Authenticates the user and stores it when the web service accepts it.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			AnthenticateUser user = AuthenticateService.authenticate(mEmailView.getText().toString(),
					mPasswordView.getText().toString());
			// A null reply, or one without an account, counts as a refused login, and nothing is
			// saved.
			if (user == null || user.getAccount() == null)
			{
				return false;
			}
			AuthenticateService.SaveAuthenticateUser(getApplicationContext(), user);
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			// Clearing the task first lets the user try again after either outcome.
			mAuthTask = null;
			showProgress(false);

			if (success)
			{
				startActivity(new Intent(getBaseContext(), UserConnectedActivity.class));
				// finish takes the login screen off the back stack, so Back from the connected
				// screen does not return to it.
				finish();
			}
			else
			{
				showLoginError();
			}
		}

		@Override
		protected void onCancelled()
		{
			mAuthTask = null;
			showProgress(false);
		}
	}
}
