/*
 * Drives the login screen through its fields and buttons. signIn types the email and password and
 * clicks sign in, and error reads the error set on the email field, where both a rejected password
 * and an empty field are reported. A wrong password shows the progress view first, then the error
 * once the request returns, and no user is saved. The right password saves the account with its
 * two runners and opens the connected screen.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.dalbedex.service.AuthenticateService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

	/**
	 * Each test sets this before it calls signIn or error.
	 */
	private LoginActivity login;

	private void signIn(String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
	}

	private CharSequence error() {
		return ((EditText) login.findViewById(R.id.email)).getError();
	}

	@Test
	public void wrongPasswordShowsErrorThenRightOneSavesUserAndOpensConnectedScreen() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn("marie.dupont@example.org", "ventoux");
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_status).getVisibility());
		// The check runs in the background, so the error appears only after the main looper has
		// run for a while.
		waitUntil(() -> error() != null);
		assertEquals(app.getString(R.string.login_error_invalid_email_or_password), error());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());
		assertNull(AuthenticateService.restoreAuthenticateUser(app));

		signIn("marie.dupont@example.org", "velo2024");
		assertEquals(UserConnectedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertEquals("Dupont", AuthenticateService.restoreAuthenticateUser(app).getAccount().getLastname());
		assertEquals(2, AuthenticateService.restoreAuthenticateUser(app).getRunners().size());
	}

	@Test
	public void emptyReplyShowsTheError() throws Exception {
		// Every call now gets an empty 200 reply, which the screen must treat as a failed login:
		// the error shows and the form comes back.
		serveEmptyReplies();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn("marie.dupont@example.org", "velo2024");
		waitUntil(() -> error() != null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
	}

	@Test
	public void emptyFieldShowsErrorAtOnceAndRegisterOpensAccountCreation() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String message = app.getString(R.string.login_error_invalid_email_or_password);

		signIn("marie.dupont@example.org", "");
		// An empty field is caught before any request, so the error is present right after the
		// click, with no waiting.
		assertEquals(message, error());
		((EditText) login.findViewById(R.id.email)).setError(null);
		signIn("", "velo2024");
		assertEquals(message, error());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_status).getVisibility());

		login.findViewById(R.id.register_button).performClick();
		assertEquals(CreateAccountActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
