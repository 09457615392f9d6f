/*
 * Opens UserConnectedActivity for a user saved beforehand and reads its views back. With several
 * runners a spinner lists them, with one a plain text shows it, and with none a create-runner
 * button appears. A choice in the spinner is saved at once and changes the tag status shown.
 * Disconnect removes the saved user and goes to login.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserConnectedTest extends AppTestCase {

	/**
	 * Holds the screen opened last; text and visibility read from it.
	 */
	private UserConnectedActivity screen;

	private UserConnectedActivity open(AnthenticateUser user) {
		// The user is saved before the activity is built, because the screen shows the saved user.
		AuthenticateService.SaveAuthenticateUser(app, user);
		screen = Robolectric.buildActivity(UserConnectedActivity.class).setup().get();
		return screen;
	}

	private String text(int id) {
		// The id must belong to a TextView, or the cast fails.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return screen.findViewById(id).getVisibility();
	}

	@Test
	public void showsAccountAndRunnersSavesChoiceAtOnceAndDisconnects() {
		open(AuthenticateService.authenticate("marie.dupont@example.org", "velo2024"));
		// The account shows as last name and then first name.
		assertEquals("Dupont Marie", text(R.id.accountTextView));
		// With two runners the single-runner text is gone and the spinner lists both of them.
		assertEquals(View.GONE, visibility(R.id.user_text));
		Spinner spinner = screen.findViewById(R.id.user_spinner);
		assertEquals(2, spinner.getCount());

		// The spinner's order is not assumed, so PetitLouis's position is looked up first.
		int petitLouis = "PetitLouis".equals(spinner.getItemAtPosition(0)) ? 0 : 1;
		spinner.setSelection(petitLouis);
		// Choosing an item saves the user with that nickname without any further action; the test
		// waits for the save to appear.
		waitUntil(() -> "PetitLouis".equals(AuthenticateService.restoreAuthenticateUser(app).getSelectedRunnerPseudo()));
		assertEquals(app.getString(R.string.user_timtooid_status_expired), text(R.id.user_timtooid_status));

		// Disconnect clears the saved user, so restore gives null afterwards.
		screen.findViewById(R.id.disconnect_button).performClick();
		assertNull(AuthenticateService.restoreAuthenticateUser(app));
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneRunnerIsShownAloneAndNoRunnerOffersCreateRunner() {
		open(AuthenticateService.authenticate("luc.peeters@example.org", "redoute"));
		assertEquals("LucP", text(R.id.user_text));
		assertEquals(View.GONE, visibility(R.id.user_spinner));
		assertEquals(View.GONE, visibility(R.id.create_runner));
		assertEquals(app.getString(R.string.user_timtooid_status_expired), text(R.id.user_timtooid_status));

		// Gson parses this loose JSON, with unquoted keys and single quotes, into a user whose
		// runner map is empty.
		open(new Gson().fromJson("{account: {id: 3, lastname: 'Peeters', firstname: 'Luc'}, runners: {}}",
				AnthenticateUser.class));
		assertEquals(View.GONE, visibility(R.id.user_spinner));
		// With no runner there is no spinner; the create-runner button appears and opens
		// CreateRunnerActivity.
		assertEquals(View.VISIBLE, visibility(R.id.create_runner));
		screen.findViewById(R.id.create_runner).performClick();
		assertEquals(CreateRunnerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void validTagShowsExpireAtItsLatestDateAndStatusFollowsTheSavedAndChosenRunner() {
		// the test's own user: runner 2 holds a paid tag until 2099, runner 1 only expired ones
		open(new Gson().fromJson("{account: {id: 1, lastname: 'Dupont', firstname: 'Marie'}, selectedRunnerPseudo: 'Valid',"
				+ " runners: {1: {id: 1, nickname: 'Expired', tags: {7: {dalbedex_id: 'DX-7', expiration_date: '2020-05-01'}}},"
				+ " 2: {id: 2, nickname: 'Valid', tags: {8: {dalbedex_id: 'DX-8', expiration_date: '2099-03-01'},"
				+ " 9: {dalbedex_id: 'DX-9', expiration_date: '2021-01-01'}}}}}", AnthenticateUser.class));
		Spinner spinner = screen.findViewById(R.id.user_spinner);
		// The screen selects the saved nickname "Valid" by itself, so the test waits for that
		// selection.
		waitUntil(() -> "Valid".equals(spinner.getSelectedItem()));
		// Runner 2 has tags ending 2099-03-01 and 2021-01-01, and the latest one is shown as "01
		// mars 2099".
		assertEquals(app.getString(R.string.user_timtooid_status_expire_at) + " 01 mars 2099",
				text(R.id.user_timtooid_status));

		// With two items, 1 minus the position switches from 0 to 1 or from 1 to 0.
		spinner.setSelection(1 - spinner.getSelectedItemPosition());
		waitUntil(() -> text(R.id.user_timtooid_status).equals(app.getString(R.string.user_timtooid_status_expired)));
		// The new choice is saved as the selected nickname.
		assertEquals("Expired", AuthenticateService.restoreAuthenticateUser(app).getSelectedRunnerPseudo());
	}
}
