/*
 * Robolectric tests that drive the account and runner creation forms against the test server from
 * AppTestCase. Most tests first save the country and bike brand lists, because without them the
 * forms show only a warning. Each test then fills the fields and clicks the button. It checks the
 * dialog message that send returns, the screen started next and what AuthenticateService has
 * stored. The error cases go from business errors, through a stopped server, to empty replies, and
 * each one checks that no new user or runner was saved.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;
import com.dalbedex.service.BikeBrandService;
import com.dalbedex.service.CountryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The account and runner forms: their lists, business and service errors, and the warning. */
public class AccountTest extends AppTestCase {

	/**
	 * Sets the text of one EditText of the form; fields are found by id, so the form must already
	 * be set up.
	 */
	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	/**
	 * Builds a fully set up account form with a fixed password, birth year, names, address and zip
	 * code. Only email, nickname, city and phone vary per test; an empty city or a spaced phone
	 * number drives the error cases.
	 */
	private CreateAccountActivity accountForm(String email, String nickname, String city, String phone) {
		CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		type(form, R.id.email, email);
		type(form, R.id.password, "secret");
		type(form, R.id.nickname, nickname);
		type(form, R.id.bithday, "1990");
		type(form, R.id.lastname, "Bodart");
		type(form, R.id.firstname, "Anne");
		type(form, R.id.address, "1 place du Marché");
		type(form, R.id.zipcode, "4000");
		type(form, R.id.city, city);
		type(form, R.id.phone, phone);
		return form;
	}

	/** Sends the form, waits until it is back from behind the progress view and gives the dialog shown. */
	private static String send(Activity form, int button) {
		form.findViewById(button).performClick();
		// The progress view must show straight after the click, which shows that the request runs
		// in the background rather than finishing at once.
		assertEquals(View.VISIBLE, form.findViewById(R.id.progress_status).getVisibility());
		// Advances the main looper 100 ms at a time until the progress view is gone, which lets
		// the background reply be delivered.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return form.findViewById(R.id.progress_status).getVisibility() == View.GONE;
		});
		assertTrue(form.findViewById(button).isShown());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		// Dismissed so that a later call does not read this dialog again as the latest one still
		// showing.
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Fetches and stores the country and bike brand lists that the forms need before they show
	 * their content.
	 */
	private void saveLists() {
		CountryService.updateContryList(app);
		BikeBrandService.updateBikeBrandList(app);
	}

	@Test
	public void emptyFieldShowsDialogThenCorrectedFormCreatesAccountAndOpensConnectedScreen() {
		saveLists();
		CreateAccountActivity form = accountForm("anne@example.org", "AnneB", "", "");
		Spinner countries = form.findViewById(R.id.country);
		Spinner brands = form.findViewById(R.id.brands);
		// The spinners hold the saved lists: four country entries with Belgique at position 1, and
		// five brands with Peugeot at position 0.
		assertEquals(4, countries.getCount());
		assertEquals("Belgique", countries.getItemAtPosition(1));
		assertEquals(5, brands.getCount());
		assertEquals("Peugeot", brands.getItemAtPosition(0));
		countries.setSelection(1);

		// With the city left empty, the form shows the mandatory-fields dialog instead of creating
		// the account.
		assertEquals(app.getString(R.string.create_account_error_fill_mandatory), send(form, R.id.create_account));

		type(form, R.id.city, "Liège");
		// A successful creation opens UserConnectedActivity and saves the user: account 4 with
		// runner 302 named AnneB. A new authentication then returns that runner as the selected
		// one.
		form.findViewById(R.id.create_account).performClick();
		assertEquals(UserConnectedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		AnthenticateUser saved = AuthenticateService.restoreAuthenticateUser(app);
		assertEquals(Long.valueOf(4), saved.getAccount().getId());
		assertEquals("AnneB", saved.getRunners().get(302L).getNickname());
		assertEquals("AnneB", AuthenticateService.authenticate("anne@example.org", "secret")
				.getSelectedRunner().getNickname());
	}

	@Test
	public void accountErrorsShowTheirDialogs() throws Exception {
		saveLists();
		// This email together with the spaced phone gives the multiple-errors dialog. Changing
		// only the email leaves the phone error, which gives the optional-field dialog.
		CreateAccountActivity form = accountForm("marie.dupont@example.org", "AnneB", "Liège", "04 123");
		assertEquals(app.getString(R.string.create_account_error_multiple), send(form, R.id.create_account));
		type(form, R.id.email, "anne@example.org");
		assertEquals(app.getString(R.string.create_account_error_wrong_optionnal), send(form, R.id.create_account));
		type(form, R.id.phone, "04123");
		// With the server stopped, and then with empty replies, both failures show the same web
		// service error dialog, and no user is saved.
		server.stop();
		assertEquals(app.getString(R.string.web_service_error_occurs), send(form, R.id.create_account));
		serveEmptyReplies();
		assertEquals(app.getString(R.string.web_service_error_occurs), send(form, R.id.create_account));
		assertNull(AuthenticateService.restoreAuthenticateUser(app));
	}

	@Test
	public void formsShowTheWarningWithoutListsOrOffline() {
		// Without saved lists, the form shows its warning in place of its content.
		CreateAccountActivity noLists = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		assertEquals(View.VISIBLE, noLists.findViewById(R.id.create_account_warning_message).getVisibility());
		assertEquals(View.GONE, noLists.findViewById(R.id.create_account_form_content).getVisibility());

		saveLists();
		CreateAccountActivity form = accountForm("anne@example.org", "AnneB", "Liège", "");
		assertEquals(View.GONE, form.findViewById(R.id.create_account_warning_message).getVisibility());
		// With no active network, clicking shows the warning and hides both the form content and
		// the progress view.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		form.findViewById(R.id.create_account).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.create_account_warning_message).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.create_account_form_content).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.progress_status).getVisibility());

		// The runner form, opened while the network is still gone, also shows its warning and
		// hides its content.
		CreateRunnerActivity runner = Robolectric.buildActivity(CreateRunnerActivity.class).setup().get();
		assertEquals(View.VISIBLE, runner.findViewById(R.id.create_runner_warning_message).getVisibility());
		assertEquals(View.GONE, runner.findViewById(R.id.create_runner_form_content).getVisibility());
	}

	/**
	 * Saves the lists and the user authenticated with this email and password, then opens a runner
	 * form with only email, nickname and birth year filled.
	 */
	private CreateRunnerActivity runnerForm(String nickname, String birthYear) {
		saveLists();
		AuthenticateService.SaveAuthenticateUser(app,
				AuthenticateService.authenticate("luc.peeters@example.org", "redoute"));
		CreateRunnerActivity form = Robolectric.buildActivity(CreateRunnerActivity.class).setup().get();
		type(form, R.id.email, "kid@example.org");
		type(form, R.id.nickname, nickname);
		type(form, R.id.bithday, birthYear);
		return form;
	}

	@Test
	public void takenNicknameShowsDialogThenNewRunnerIsAddedAndConnectedScreenShowsIt() {
		CreateRunnerActivity form = runnerForm("MarieD", "2012");
		// MarieD is already taken, so the nickname-exists dialog shows.
		assertEquals(app.getString(R.string.create_runner_error_nickname_exists), send(form, R.id.create_runner));

		type(form, R.id.nickname, "LucJunior");
		form.findViewById(R.id.create_runner).performClick();
		assertEquals(UserConnectedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		AnthenticateUser saved = AuthenticateService.restoreAuthenticateUser(app);
		// The new runner 302 is saved beside the user's existing runner, a fresh authentication
		// includes it, and the connected screen's spinner lists both.
		assertEquals(2, saved.getRunners().size());
		assertEquals("LucJunior", saved.getRunners().get(302L).getNickname());
		assertTrue(AuthenticateService.authenticate("luc.peeters@example.org", "redoute").getRunners().containsKey(302L));

		UserConnectedActivity screen = Robolectric.buildActivity(UserConnectedActivity.class).setup().get();
		assertEquals(2, ((Spinner) screen.findViewById(R.id.user_spinner)).getCount());
	}

	@Test
	public void runnerErrorsShowTheirDialogs() throws Exception {
		// An empty birth year gives the mandatory-fields dialog. After that, the stopped server
		// and then the empty replies each give the web service error, and the saved user keeps its
		// single runner.
		CreateRunnerActivity form = runnerForm("LucJunior", "");
		assertEquals(app.getString(R.string.create_runner_error_fill_mandatory), send(form, R.id.create_runner));
		type(form, R.id.bithday, "2012");
		server.stop();
		assertEquals(app.getString(R.string.web_service_error_occurs), send(form, R.id.create_runner));
		serveEmptyReplies();
		assertEquals(app.getString(R.string.web_service_error_occurs), send(form, R.id.create_runner));
		assertEquals(1, AuthenticateService.restoreAuthenticateUser(app).getRunners().size());
	}
}
