/*
 * Starts SplashActivity under Robolectric and follows what it does over time. On a first start it
 * fetches the reference lists and a sponsor image, sends a click on the sponsor to the browser and
 * sends close to login. On a start with a saved user and the server stopped, it shows the saved
 * sponsor at once and its timer opens the connected-user screen. Every wait goes through
 * waitUntil, because the splash fills its views after setup.
 */
package com.dalbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dalbedex.borne.BorneService;
import com.dalbedex.service.AuthenticateService;
import com.dalbedex.service.BikeBrandService;
import com.dalbedex.service.CountryService;
import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeformap.ListAllRouteForMapService;
import com.dalbedex.splash.SplahService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestCase {

	@Test
	public void firstStartRefreshesDataShowsSponsorAndCloseOpensLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View sponsor = splash.findViewById(R.id.splash_sponsor);
		// Right after setup the sponsor has no image yet; it is filled in and made visible later.
		assertNull(((ImageView) sponsor).getDrawable());

		waitUntil(() -> sponsor.getVisibility() == View.VISIBLE);
		assertNotNull(((ImageView) sponsor).getDrawable());
		// The borne list gets its own wait, and the counts below are checked only after it
		// arrives.
		waitUntil(() -> BorneService.getListBorne(app) != null);
		// Each count has to match the lists that the test server serves.
		assertEquals(4, CountryService.getContryList(app).size());
		assertEquals(5, BikeBrandService.getBikeBrandList(app).size());
		assertEquals(8, ListAllRouteForMapService.getListAllRouteForMap(app).getRoutes().size());
		assertEquals(2, AllRouteCountryService.getAllRouteCountry(app).getCountries().size());
		assertEquals(10, BorneService.getListBorne(app).getBornes().size());

		// A click on the sponsor opens the saved splash's URL with ACTION_VIEW.
		sponsor.performClick();
		Intent browser = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(SplahService.getSavedSplash(app).getUrl(), browser.getDataString());
		assertTrue(browser.getDataString().startsWith("https://www.example.org/"));

		// With no saved user, close leads to LoginActivity and finishes the splash.
		splash.findViewById(R.id.splash_close).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void offlineStartShowsSavedSponsorThenTimerOpensConnectedUser() {
		// The first run fetches and saves a splash while the server is still up, so the offline
		// run has one to show.
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> first.findViewById(R.id.splash_close).getVisibility() == View.VISIBLE);
		first.findViewById(R.id.splash_close).performClick();
		nextStartedActivity();
		// A saved user makes the next start end on UserConnectedActivity instead of login.
		AuthenticateService.SaveAuthenticateUser(app,
				AuthenticateService.authenticate("luc.peeters@example.org", "redoute"));
		// From here on no request can succeed, so the second splash relies only on what was saved.
		server.stop();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView sponsor = splash.findViewById(R.id.splash_sponsor);
		// The saved sponsor image is there right at setup, before any wait.
		assertNotNull(sponsor.getDrawable());
		// no new splash can be fetched: the first timer shows the saved one, the second leaves
		waitUntil(() -> sponsor.getVisibility() == View.VISIBLE);
		sponsor.performClick();
		assertEquals(SplahService.getSavedSplash(app).getUrl(), nextStartedActivity().getDataString());
		// After the browser intent, the next started activity is the connected-user screen that
		// the timer opens.
		assertEquals(UserConnectedActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
	}
}
