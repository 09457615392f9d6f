/*
 * Checks the user, runner and GPS services directly against the test app, with no screen involved.
 * A signed-in user is saved and restored, and the selected runner is chosen by nickname. The
 * expiration date comes from the runner's tags. GPS points count as data to send only once a
 * cached borne list puts them near a borne.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.dalbedex.borne.BorneService;
import com.dalbedex.gps.PointGPSService;
import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;

import org.junit.Test;

import java.util.Calendar;

public class ServicesTest extends AppTestCase {

	@Test
	public void savedUserComesBackAndAbsentFileGivesNull() {
		// Nothing has been saved yet, so restoring must give null.
		assertNull(AuthenticateService.restoreAuthenticateUser(app));

		AuthenticateService.SaveAuthenticateUser(app,
				AuthenticateService.authenticate("luc.peeters@example.org", "redoute"));

		// The restored copy carries both the account and the selected runner, so both survive a
		// save and restore.
		AnthenticateUser restored = AuthenticateService.restoreAuthenticateUser(app);
		assertEquals("Peeters", restored.getAccount().getLastname());
		assertEquals("LucP", restored.getSelectedRunner().getNickname());
	}

	@Test
	public void selectedRunnerIsTheOnlyOneOrTheOneNamed() {
		AnthenticateUser single = AuthenticateService.authenticate("luc.peeters@example.org", "redoute");
		// This user has a single runner, so the nickname is ignored: runner 301 is still returned
		// although no runner is called "someone else".
		single.setSelectedRunnerPseudo("someone else");
		assertEquals(Long.valueOf(301), single.getSelectedRunner().getId());

		AnthenticateUser several = AuthenticateService.authenticate("marie.dupont@example.org", "velo2024");
		// With several runners and no nickname set, no runner is chosen. Naming one picks it by
		// nickname, here runner 102, and a name that matches none gives null again.
		assertNull(several.getSelectedRunner());
		several.setSelectedRunnerPseudo("PetitLouis");
		assertEquals(Long.valueOf(102), several.getSelectedRunner().getId());
		several.setSelectedRunnerPseudo("Nobody");
		assertNull(several.getSelectedRunner());
	}

	@Test
	public void expirationDateIsTheLatestTagOrNullWithoutTag() throws Exception {
		AnthenticateUser jean = AuthenticateService.authenticate("jean.martin@example.org", "ventoux");
		// The selected runner's expiration is its latest tag date, which for this user falls in
		// December 2024.
		Calendar expiration = jean.getSelectedRunner().getExpirationDate();
		assertEquals(2024, expiration.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, expiration.get(Calendar.MONTH));

		AnthenticateUser luc = AuthenticateService.authenticate("luc.peeters@example.org", "redoute");
		// A runner that was just created has no tags, so its expiration date is null.
		assertNull(AuthenticateService.createRunner(luc.getAccount(), "kid@example.org", "LucJunior",
				"2012", "H", "BE", "", false, 1L, "").getExpirationDate());
	}

	@Test
	public void onlyPointsNearABorneAreDataToSend() {
		// This point is saved while no borne list is cached, and it stays not to send even after
		// the list is fetched.
		PointGPSService.addPointGPS(location(45.3, 6.5));
		PointGPSService.savePointGPS(app);
		// no borne list cached yet
		assertFalse(PointGPSService.isDataToSend(app));
		BorneService.updateListBorne(app);
		assertFalse(PointGPSService.isDataToSend(app));

		// about 20 m north of borne 1
		PointGPSService.addPointGPS(location(45.0558, 6.0302));
		// Once a point about 20 m from borne 1 is saved, there is data to send.
		PointGPSService.savePointGPS(app);
		assertTrue(PointGPSService.isDataToSend(app));
	}

	/**
	 * Gives a "gps" location with a fixed 10 m accuracy and the current time, so only latitude and
	 * longitude vary between points.
	 */
	static Location location(double latitude, double longitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
