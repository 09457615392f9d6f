/*
 * Checks the bottom tab bar on each screen. Every screen is built with Robolectric, and its
 * profile, run and routes tabs are clicked in turn, recording the activity each click starts, or
 * null where none starts. The session is first given a signed-in user, a selected route, country
 * and sport, so screens that read them can build. A GPSService instance is bound so that the run
 * screen can connect.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.dalbedex.gps.GPSService;
import com.dalbedex.service.AuthenticateService;
import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeforlist.RouteCountry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomMenuTest extends AppTestCase {

	/**
	 * Short aliases so the expected tab lists fit on one line.
	 */
	private static final Class<?> USER = UserConnectedActivity.class, RUN = RunActivity.class;

	@Test
	public void tabsOpenTheProfileTheRunAndTheLastRouteScreen() {
		AuthenticateService.SaveAuthenticateUser(app, AuthenticateService.authenticate("luc.peeters@example.org", "redoute"));
		// route loads the route lists from the stub server and picks the route with this id. The
		// first country and its first sport are then selected so the sport and region list screens
		// have rows to show.
		Session.setRouteSelected(route(17));
		RouteCountry france = AllRouteCountryService.getAllRouteCountry(app).getCountries().get(0);
		Session.setRouteCountrySelected(france);
		Session.setRouteSportSelected(france.getSports().get(0));
		// Robolectric starts no services on its own, so bind requests for GPSService are answered
		// with the binder of an instance built here.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class),
				Robolectric.buildService(GPSService.class).create().get().onBind(null));

		// profile, run and routes tabs; a screen's own tab opens nothing
		assertEquals(Arrays.asList(null, RUN, DalbeDexMapActivity.class), tabs(open(UserConnectedActivity.class)));
		assertEquals(Arrays.asList(USER, RUN, null), tabs(open(DalbeDexMapActivity.class)));
		assertEquals(Arrays.asList(USER, RUN, null), tabs(open(ListRouteCountryActivity.class)));
		assertEquals(Arrays.asList(USER, RUN, null), tabs(open(ListRouteSportActivity.class)));
		assertEquals(Arrays.asList(USER, RUN, null), tabs(open(ListRouteByRegionActivity.class)));
		RouteDetailActivity detail = open(RouteDetailActivity.class);
		// The test waits until the detail screen's sport field exists before clicking any tab.
		waitUntil(() -> detail.findViewById(R.id.detail_sport) != null);
		assertEquals(Arrays.asList(USER, RUN, null), tabs(detail));
		assertEquals(Arrays.asList(USER, RUN, null), tabs(open(ListChronoActivity.class)));
		assertEquals(Arrays.asList(null, RUN, ListChronoActivity.class), tabs(open(LoginActivity.class)));
		// On the run screen the profile tab leads to the login screen rather than the profile, and
		// the routes tab leads to the chrono list.
		assertEquals(Arrays.asList(LoginActivity.class, null, ListChronoActivity.class), tabs(open(RunActivity.class)));
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** What the profile, run and routes tabs open, in that order. */
	private List<Class<?>> tabs(Activity screen) {
		List<Class<?>> opened = new ArrayList<>();
		for (int tab : new int[] { R.id.button_profil, R.id.button_course, R.id.button_parcours }) {
			screen.findViewById(tab).performClick();
			// getNextStartedActivity removes the intent it returns, so each click's result is read
			// before the next click and is not mixed up with another tab's.
			Intent intent = shadowOf(app).getNextStartedActivity();
			opened.add(intent == null ? null : shadowOf(intent).getIntentClass());
		}
		return opened;
	}
}
